/*
 * Controls installed Windows services through native calls, both from code and from an interactive
 * console. The static openService and createService calls return a handler, and getServiceNames
 * lists the installed services. Each handler caches the name, display name, binary path, user,
 * start type and dependency list given to its private constructor. The setters call native code
 * first and update the cached field only when that call succeeds. release and finalize both hand
 * the handler to the native close. main is a console loop that reads commands and runs list,
 * start, stop and info against the services.
 */
package ch.veltavan.server.win;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.List;

public class WindowsServiceHandler
{
  static
  {
    System.loadLibrary("JavaWindowsServiceHandler"); //$NON-NLS-0$
  }
  /**
   * START_TYPE_ values are the codes passed to setStartType and returned by getStartType.
   */
  public static final int START_TYPE_AUTO = 2;
  public static final int START_TYPE_MANUAL = 3;
  public static final int START_TYPE_DISABLED = 4;
  /**
   * State codes returned by getServiceState; main uses them directly as indexes into its states
   * array, which covers 1 to 7.
   */
  public static final int STOPPED = 1;
  public static final int START_PENDING = 2;
  public static final int STOP_PENDING = 3;
  public static final int RUNNING = 4;
  public static final int CONTINUE_PENDING = 5;
  public static final int PAUSE_PENDING = 6;
  public static final int SERVICE_PAUSED = 7;
  /**
   * getServiceUserName reports this exact, case-sensitive account name as null.
   */
  private static final String LOCAL_SYSTEM_USER = "LocalSystem"; //$NON-NLS-0$
  private String serviceName;
  private String displayName;
  private int startType;
  private String serviceUserName;
  private String binaryPathName;
  private long serviceHandle;
  /**
   * Changed in place by addDependOnService and removeDependOnService and returned as is by
   * getDependOnServices, so callers share this same list object.
   */
  private List<String> dependOnServices;

  private WindowsServiceHandler(long _serviceHandle, String _serviceName, String _displayName,
          String _binaryPathName, String _serviceUserName, int _startType, List<String> _dependOnServices)
  {
    serviceHandle = _serviceHandle;
    serviceName = _serviceName;
    displayName = _displayName;
    binaryPathName = _binaryPathName;
    serviceUserName = _serviceUserName;
    startType = _startType;
    dependOnServices = _dependOnServices;
  }

  /**
   * main treats a null result as "service not found".
   */
  public static native WindowsServiceHandler openService(String _serviceName)
    throws WindowsServiceException;

  public static native List<String> getServiceNames()
  throws WindowsServiceException;

  public static native WindowsServiceHandler createService(String _serviceName, String _displayName,
          String _binaryPathName) throws WindowsServiceException;

  public native int getServiceState() throws WindowsServiceException;

  public native void startService() throws WindowsServiceException;

  public native void stopService() throws WindowsServiceException;

  private native void close();

  public String getServiceName()
  {
    return serviceName;
  }

  public String getDisplayName()
  {
    return displayName;
  }

  public int getStartType()
  {
    return startType;
  }

  public String getServiceUserName()
  {
    // A stored "LocalSystem" becomes null. Any other value, null included, is returned unchanged;
    // for example, "localsystem" is returned as it is.
    if ((serviceUserName != null) && (serviceUserName.equals(LOCAL_SYSTEM_USER)))
    {
      return null;
    }
    return serviceUserName;
  }

  public String getBinaryPathName()
  {
    return binaryPathName;
  }

  public void release()
  {
    close();
  }

  @Override
  protected void finalize()
    throws Throwable
  {
    close();
  }

  public static void main(String[] args)
  {
    // Labels indexed by state code, so index 0 holds only a placeholder. A code above 7 would
    // throw ArrayIndexOutOfBoundsException, which the outer catch turns into a stack trace that
    // ends main.
    String[] states = { ".", "Stopped", "Start pending", "Stop pending", "Running", "Continue pending", "Pause pending", "Paused" };
    try
    {
      InputStreamReader isr = new InputStreamReader(System.in);
      BufferedReader br = new BufferedReader(isr);
      String command;
      // The loop ends only on "exit" or on an exception. At end of input, readLine returns null
      // and the following equalsIgnoreCase throws NullPointerException, which lands in the catch
      // below.
      while (true)
      {
        System.out.println("Windows Service Controller"); //$NON-NLS-0$
        System.out.println("---------------------"); //$NON-NLS-0$
        System.out.println("list: Lists all services"); //$NON-NLS-0$
        System.out.println("stop: Stops a service"); //$NON-NLS-0$
        System.out.println("start: Starts a service"); //$NON-NLS-0$
        System.out.println("info: Prints information about a service"); //$NON-NLS-0$
        System.out.println("exit: Exits"); //$NON-NLS-0$

        command = br.readLine();
        // Commands match without regard to case; any other input just prints the menu again.
        if (command.equalsIgnoreCase("list")) //$NON-NLS-0$
        {
          // count is raised before the check, so the first row holds 4 names and each later row 5.
          // For example, name 5 makes count 5, a line break is printed and count resets to 0.
          // Every name, the last included, is followed by ", ".
          int count = 0;
          for (Iterator<String> it = getServiceNames().iterator(); it.hasNext(); )
          {
            String name = it.next();
            count++;
            if (count % 5 == 0)
            {
              System.out.println();
              count = 0;
            }
            System.out.print(String.valueOf(name) + ", "); //$NON-NLS-0$
          }
          System.out.println();
        }
        else if (command.equalsIgnoreCase("stop")) //$NON-NLS-0$
        {
          System.out.print("Servicename:"); //$NON-NLS-0$
          command = br.readLine();
          WindowsServiceHandler sh = openService(command);
          if (sh != null)
          {
            // If stopService throws, release is skipped and the outer catch ends main.
            sh.stopService();
            sh.release();
          }
          else
          {
            System.out.println("Service '" + command + "' not found"); //$NON-NLS-0$ //$NON-NLS-1$
          }
        }
        else if (command.equalsIgnoreCase("start")) //$NON-NLS-0$
        {
          System.out.print("Servicename:"); //$NON-NLS-0$
          command = br.readLine();
          WindowsServiceHandler sh = openService(command);
          if (sh != null)
          {
            sh.startService();
            sh.release();
          }
          else
          {
           System.out.println("Service '" + command + "' not found"); //$NON-NLS-0$ //$NON-NLS-1$
          }
        }
        else if (command.equalsIgnoreCase("info")) //$NON-NLS-0$
        {
          System.out.print("Servicename:"); //$NON-NLS-0$
          command = br.readLine();
          WindowsServiceHandler sh = openService(command);
          if (sh != null)
          {
            System.out.println("Service Name: " + sh.getServiceName()); //$NON-NLS-0$
            System.out.println("Display Name: " + sh.getDisplayName()); //$NON-NLS-0$
            System.out.println("Binary Path:  " + sh.getBinaryPathName()); //$NON-NLS-0$
            System.out.println("User Name:    " + sh.getServiceUserName()); //$NON-NLS-0$
            System.out.println("Start Kind:   " + sh.getStartType()); //$NON-NLS-0$
            System.out.println("State:        " + states[sh.getServiceState()]); //$NON-NLS-0$
            sh.release();
          }
          else
          {
            System.out.println("Service '" + command + "' not found"); //$NON-NLS-0$ //$NON-NLS-1$
          }
        }
        else if (command.equalsIgnoreCase("exit")) //$NON-NLS-0$
        {
          break;
        }
      }
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  public void setStartType(int serviceStartType) throws WindowsServiceException
  {
    // Native first, field second: a failed native call leaves the cached start type unchanged.
    setStartTypeNative(serviceStartType);
    startType = serviceStartType;
  }

  public void setServiceUser(String userName, String password) throws WindowsServiceException
  {
    // Only the user name is cached; the password is passed to native code and not kept.
    setServiceUserNative(userName, password);
    serviceUserName = userName;
  }

  private native void setStartTypeNative(int serviceStartType) throws WindowsServiceException;

  private native void setServiceUserNative(String userName, String password) throws WindowsServiceException;

  public native void deleteService() throws WindowsServiceException;

  public void addDependOnService(String dependOnServiceName) throws WindowsServiceException
  {
    try
    {
      // The name is added before the whole list is sent, so a duplicate name ends up in the list
      // twice. On failure, remove drops the first occurrence, which restores the earlier count.
      this.dependOnServices.add(dependOnServiceName);
      setDependOnServices(this.dependOnServices);
    }
    catch (WindowsServiceException ex)
    {
      this.dependOnServices.remove(dependOnServiceName);
      throw ex;
    }
  }

  public void removeDependOnService(String dependOnServiceName) throws WindowsServiceException
  {
    try
    {
      // Only the first occurrence is removed, and native code is called only if something was
      // removed. On failure the name is added back at the end, so its position can change.
      if (this.dependOnServices.remove(dependOnServiceName)) {
        setDependOnServices(this.dependOnServices);
      }
    }
    catch (WindowsServiceException ex)
    {
      this.dependOnServices.add(dependOnServiceName);
      throw ex;
    }
  }

  /**
   * Receives the full list every time, not only the change.
   */
  private native void setDependOnServices(List<String> services) throws WindowsServiceException;

  public List<String> getDependOnServices()
  {
    return this.dependOnServices;
  }

  public native int getExitCode();
}
