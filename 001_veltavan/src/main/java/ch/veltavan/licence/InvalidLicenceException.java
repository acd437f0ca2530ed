/*
 * Part of the licence exception tree; a catch of LicenceException also catches this and
 * MissingLicenceException.
 */
package ch.veltavan.licence;

/**
 * The licence is not valid: its signature, version, date or host does not hold.
 */
public class InvalidLicenceException extends LicenceException
{
  private static final long serialVersionUID = 1L;

  public InvalidLicenceException(String message)
  {
    super(message);
  }

  public InvalidLicenceException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
