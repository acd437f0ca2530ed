/*
 * Runs a Server as a Windows service. main reports start progress and starts a thread that runs
 * runService, so main itself returns at once. runService redirects the console, starts the server,
 * reports RUNNING and then waits on this object's monitor. It waits until control, on STOP or
 * SHUTDOWN, sets STOP_PENDING and calls notifyAll. After that it stops the server, reports STOPPED
 * and calls destroyServerProcess with the exit code. Every report method changes the shared object
 * from getStatus in place and sends it with setStatus.
 */
package ch.veltavan.server.win;

import ch.veltavan.log.Logger;
import ch.veltavan.server.Server;

public class WindowsServiceServer extends WindowsService
{
  private static final Logger LOGGER = Logger.getPackageLogger(WindowsServiceServer.class);
  private Server server;

  protected WindowsServiceServer(long serviceHandle, Server _server)
  {
    super(serviceHandle);
    // Checked only when assertions are enabled; otherwise a null server would fail later, at the
    // first server call.
    assert (_server != null) : "Parameter _server must not be null";
    server = _server;
  }

  @Override
  public synchronized void control(int control)
    throws WindowsServiceException
  {
    LOGGER.debug("WindowsServiceSErver::control({0}) entry", new Object[] { Integer.valueOf(control) }); //$NON-NLS-0$
    try
    {
      // Codes other than STOP and SHUTDOWN, such as INTERROGATE or PAUSE, just resend the current
      // status unchanged.
      WindowsServiceStatus status = getStatus();

      switch (control)
      {
      // Setting STOP_PENDING ends the wait loop in runService.
      case SERVICE_CONTROL_STOP:
      case SERVICE_CONTROL_SHUTDOWN:
        status.setCurrentState(WindowsServiceHandler.STOP_PENDING);
        status.setControlsAccepted(0);
        status.setCheckPoint(0);
        status.setWaitHint(5000);
        status.setWin32ExitCode(0);
        setStatus(status);
        // Wakes runService's wait. It is legal here because this synchronized method holds the
        // same monitor that runService waits on.
        notifyAll();
        break;
      default:
        setStatus(status);
      }
    }
    catch (WindowsServiceException ex)
    {
      LOGGER.error("Error in WindowsServiceServer::control method", ex); //$NON-NLS-1$
      throw ex;
    }
    LOGGER.debug("WindowsServiceSErver::control() leave"); //$NON-NLS-0$
  }

  @Override
  public void main(String[] args)
    throws WindowsServiceException
  {
    reportStartProgress();
    WindowsServiceMainThread thread = new WindowsServiceMainThread();
    thread.start();
  }

  public void reportStartProgress()
    throws WindowsServiceException
  {
    WindowsServiceStatus status = getStatus();
    status.setCurrentState(WindowsServiceHandler.START_PENDING);
    // The checkpoint grows with each call. From the initial 0, main's call gives 1 and
    // runService's two calls give 2 and 3. reportRunning resets it to 0, and reportStopProgress
    // then gives 1.
    status.setCheckPoint(status.getCheckPoint() + 1);
    status.setWaitHint(5000);
    status.setWin32ExitCode(0);
    setStatus(status);
  }

  public void reportStopProgress()
    throws WindowsServiceException
  {
    WindowsServiceStatus status = getStatus();
    status.setCurrentState(WindowsServiceHandler.STOP_PENDING);
    status.setCheckPoint(status.getCheckPoint() + 1);
    status.setWaitHint(5000);
    status.setWin32ExitCode(0);
    setStatus(status);
  }

  private void reportRunning()
    throws WindowsServiceException
  {
    WindowsServiceStatus status = getStatus();
    status.setCurrentState(WindowsServiceHandler.RUNNING);
    status.setCheckPoint(0);
    status.setWaitHint(0);
    status.setWin32ExitCode(0);
    status.setControlsAccepted(5);
    setStatus(status);
  }

  private void reportStop(int exitCode, int serviceSpecificExitCode)
    throws WindowsServiceException
  {
    WindowsServiceStatus status = getStatus();
    status.setCurrentState(WindowsServiceHandler.STOPPED);
    status.setCheckPoint(0);
    status.setWaitHint(0);
    status.setWin32ExitCode(exitCode);
    status.setServiceSpecificExitCode(serviceSpecificExitCode);
    setStatus(status);
    // Called only after the STOPPED status has been sent through setStatus.
    server.destroyServerProcess(exitCode);
  }

  public void runService()
    throws WindowsServiceException
  {
    // This call is outside the try, so its exception reaches the thread's catch without any
    // STOPPED report.
    reportStartProgress();
    try
    {
      server.redirectConsoleToFile();
      reportStartProgress();
      server.start();
      reportRunning();
      // wait needs this monitor, which is the one control holds when it changes the state.
      synchronized (this)
      {
        // Waits while RUNNING. The loop also absorbs wakeups that leave the state unchanged.
        while (getStatus().getCurrentState() == WindowsServiceHandler.RUNNING) {
          wait();
        }
      }
      reportStopProgress();

      server.stop();
      reportStop(0, 0);
    }
    catch (Throwable ex)
    {
      // Any Throwable in the try, including one from reportStop(0, 0) itself, leads here. The
      // service is then reported STOPPED with exit code -1 and EXCEPTION_IN_JAVA_WINDOWS_SERVICE.
      reportStop(-1, EXCEPTION_IN_JAVA_WINDOWS_SERVICE);
    }
  }

  public Server getServer()
  {
    return server;
  }

  private class WindowsServiceMainThread extends Thread
  {
    public WindowsServiceMainThread()
    {
      super("Windows Service Main Thread"); //$NON-NLS-0$
    }

    @Override
    public void run()
    {
      try
      {
        runService();
      }
      catch (WindowsServiceException ex)
      {
        // Only WindowsServiceException is caught here; runService handles every other throwable
        // inside its own try.
        WindowsServiceServer.LOGGER.fatal("Error in windows service main thread", ex);
      }
    }
  }
}
