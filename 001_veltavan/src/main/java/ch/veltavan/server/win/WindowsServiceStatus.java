/*
 * Plain mutable holder of the seven status values, all raw ints that are neither checked nor
 * converted. The service type has no setter, so only the constructor sets it; the other six can
 * change as the service moves between states. Reads and writes are not synchronized.
 */
package ch.veltavan.server.win;

/**
 * The status a service reports to the Windows service manager (the fields of SERVICE_STATUS).
 */
public class WindowsServiceStatus
{
  private int serviceType;
  private int currentState;
  private int controlsAccepted;
  private int win32ExitCode;
  private int serviceSpecificExitCode;
  private int checkPoint;
  private int waitHint;

  /**
   * The arguments follow the field order of the status record; all seven are ints, so two swapped
   * arguments still compile but land in the wrong fields.
   */
  public WindowsServiceStatus(int serviceType, int currentState, int controlsAccepted, int win32ExitCode,
          int serviceSpecificExitCode, int checkPoint, int waitHint)
  {
    this.serviceType = serviceType;
    this.currentState = currentState;
    this.controlsAccepted = controlsAccepted;
    this.win32ExitCode = win32ExitCode;
    this.serviceSpecificExitCode = serviceSpecificExitCode;
    this.checkPoint = checkPoint;
    this.waitHint = waitHint;
  }

  public int getServiceType()
  {
    return serviceType;
  }

  public int getCurrentState()
  {
    return currentState;
  }

  /**
   * Setters only store the value; the class itself makes no system call.
   */
  public void setCurrentState(int currentState)
  {
    this.currentState = currentState;
  }

  public int getControlsAccepted()
  {
    return controlsAccepted;
  }

  public void setControlsAccepted(int controlsAccepted)
  {
    this.controlsAccepted = controlsAccepted;
  }

  public int getWin32ExitCode()
  {
    return win32ExitCode;
  }

  public void setWin32ExitCode(int win32ExitCode)
  {
    this.win32ExitCode = win32ExitCode;
  }

  public int getServiceSpecificExitCode()
  {
    return serviceSpecificExitCode;
  }

  public void setServiceSpecificExitCode(int serviceSpecificExitCode)
  {
    this.serviceSpecificExitCode = serviceSpecificExitCode;
  }

  public int getCheckPoint()
  {
    return checkPoint;
  }

  public void setCheckPoint(int checkPoint)
  {
    this.checkPoint = checkPoint;
  }

  public int getWaitHint()
  {
    return waitHint;
  }

  public void setWaitHint(int waitHint)
  {
    this.waitHint = waitHint;
  }

  @Override
  public String toString()
  {
    // Lists all seven fields in constructor order, e.g. "WindowsServiceStatus [serviceType=1,
    // currentState=2, ...]".
    return "WindowsServiceStatus [serviceType=" + serviceType + ", currentState=" + currentState
            + ", controlsAccepted=" + controlsAccepted + ", win32ExitCode=" + win32ExitCode
            + ", serviceSpecificExitCode=" + serviceSpecificExitCode + ", checkPoint=" + checkPoint
            + ", waitHint=" + waitHint + "]";
  }
}
