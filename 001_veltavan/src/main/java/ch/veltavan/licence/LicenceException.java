/*
 * Checked root of the licence exceptions, with a message and an optional cause.
 */
package ch.veltavan.licence;

/**
 * A licence check failed.
 */
public class LicenceException extends Exception
{
  private static final long serialVersionUID = 1L;

  public LicenceException(String message)
  {
    super(message);
  }

  public LicenceException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
