/*
 * Guards for public API methods that throw IllegalArgumentException naming the parameter, e.g.
 * checkParameterLowerBorder(-1, "count", 0) fails with "Parameter count must be at least 0 but is
 * -1".
 */
package ch.veltavan.api;

/**
 * Checks of the parameters handed to public API methods.
 */
public class API
{
  /**
   * Only static methods, so no instances.
   */
  private API()
  {
  }

  /**
   * @throws IllegalArgumentException if value is null
   */
  public static void checkParameterNotNull(Object value, String name)
  {
    if (value == null)
    {
      throw new IllegalArgumentException("Parameter " + name + " must not be null");
    }
  }

  /**
   * @throws IllegalArgumentException if value is smaller than lowerBorder
   */
  public static void checkParameterLowerBorder(long value, String name, long lowerBorder)
  {
    if (value < lowerBorder)
    {
      throw new IllegalArgumentException("Parameter " + name + " must be at least " + lowerBorder + " but is " + value);
    }
  }
}
