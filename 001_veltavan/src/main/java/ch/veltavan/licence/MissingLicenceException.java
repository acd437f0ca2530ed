/*
 * A kind of InvalidLicenceException, so handlers for invalid licences also catch it.
 */
package ch.veltavan.licence;

/**
 * Something the licence check needs is missing.
 */
public class MissingLicenceException extends InvalidLicenceException
{
  private static final long serialVersionUID = 1L;

  public MissingLicenceException(String message)
  {
    super(message);
  }
}
