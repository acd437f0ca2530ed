package ch.veltavan.xml;

import ch.veltavan.util.IvyException;

/**
 * Exception for xml and WSDL operations.
 * 
 */
public class WsdlException extends IvyException
{
  /**
   * Carries only a message, with no cause.
   */
  public WsdlException(String reason)
  {
    super(reason);
  }

  /**
   * The ex argument is kept as the cause.
   */
  public WsdlException(String message, Throwable ex)
  {
    super(message, ex);
  }

}
