/*
 * Checked exception for failed service manager calls, with an optional cause.
 */
package ch.veltavan.server.win;

/**
 * A call to the Windows service manager failed.
 */
public class WindowsServiceException extends Exception
{
  private static final long serialVersionUID = 1L;

  public WindowsServiceException(String message)
  {
    super(message);
  }

  public WindowsServiceException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
