/*
 * Abstract base for a Java program run as a Windows service. It loads the native library and keeps
 * the last status it was given. Each new status goes to native code through setStatus0. Subclasses
 * implement main to start work and control to react to control codes such as the SERVICE_CONTROL_
 * constants. getStatus returns the stored object itself, so a subclass can change that object in
 * place and pass it back to setStatus.
 */
package ch.veltavan.server.win;

import ch.veltavan.log.Logger;

public abstract class WindowsService
{
  static
  {
    // Loaded in a static block so the library is present before any native method of this class
    // runs; WindowsServiceHandler loads the same library.
    System.loadLibrary("JavaWindowsServiceHandler"); //$NON-NLS-0$
  }
  
  /**
   * Status reported by getStatus until setStatus is first called, so it starts in START_PENDING.
   */
  private WindowsServiceStatus status = new WindowsServiceStatus(48, WindowsServiceHandler.START_PENDING, 0, 0, 0, 100, 5000);
  public static final int SERVICE_CONTROL_CONTINUE = 3;
  public static final int SERVICE_CONTROL_INTERROGATE = 4;
  public static final int SERVICE_CONTROL_NETBINDADD = 7;
  public static final int SERVICE_CONTROL_NETBINDDISABLE = 10;
  public static final int SERVICE_CONTROL_NETBINDENABLE = 9;
  public static final int SERVICE_CONTROL_NETBINDREMOVE = 8;
  public static final int SERVICE_CONTROL_PARAMCHANGE = 6;
  public static final int SERVICE_CONTROL_PAUSE = 2;
  public static final int SERVICE_CONTROL_SHUTDOWN = 5;
  public static final int SERVICE_CONTROL_STOP = 1;
  public static final int EXCEPTION_IN_JAVA_WINDOWS_SERVICE = 24;
  private static final Logger LOGGER = Logger.getPackageLogger(WindowsService.class);
  private long serviceHandle;

  protected WindowsService(long _serviceHandle)
  {
    LOGGER.debug("Windows Service Handle is {0}", new Object[] { Long.valueOf(_serviceHandle) }); //$NON-NLS-0$
    serviceHandle = _serviceHandle;
  }

  public abstract void main(String[] args) throws WindowsServiceException;

  public abstract void control(int control) throws WindowsServiceException;

  public void setStatus(WindowsServiceStatus _status)
    throws WindowsServiceException
  {
    // The field is set before the native call, so if setStatus0 throws, getStatus already returns
    // the status that failed to be sent.
    status = _status;
    LOGGER.debug("setStatus({0})", new Object[] { _status }); //$NON-NLS-0$
    setStatus0(_status);
  }

  public WindowsServiceStatus getStatus()
  {
    return status;
  }

  private native void setStatus0(WindowsServiceStatus _status)
    throws WindowsServiceException;
}
