/*
 * Callback contract that receives an exception and leaves its handling to implementations.
 */
package ch.veltavan.util;

public interface IExceptionHandler
{
  public void handleException(Exception ex);
}
