/*
 * Shared by IvyException and IvyRuntimeException, so handlers can read the id and the captured
 * thread values from either.
 */
package ch.veltavan.util;

/**
 * An exception that carries an id and the thread context of the moment it was created.
 */
public interface IIvyException
{
  String getId();

  /**
   * @return the value the named thread local held when the exception was created, or null
   */
  Object getThreadLocalValue(String name);

  void formatThreadLocalValue(String name, StringBuilder builder, boolean withDetails);
}
