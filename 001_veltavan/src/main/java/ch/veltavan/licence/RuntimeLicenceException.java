/*
 * Unchecked licence error that carries a message and cause, or wraps an InvalidLicenceException,
 * so callers need no throws clause.
 */
package ch.veltavan.licence;

import ch.veltavan.util.IvyRuntimeException;

public class RuntimeLicenceException extends IvyRuntimeException
{
  public RuntimeLicenceException(String message, Throwable cause)
  {
    super(message, cause);
  }

  public RuntimeLicenceException(String message)
  {
    super(message);
  }

  public RuntimeLicenceException(InvalidLicenceException ex)
  {
    super(ex);
  }
}
