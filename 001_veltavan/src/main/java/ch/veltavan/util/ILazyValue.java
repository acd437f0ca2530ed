package ch.veltavan.util;

/**
 * Supplies a value on demand through getValue, possibly many times.
 */
public interface ILazyValue
{
  /**
   * Return the value. This method may be called multiple times.
   */
  public Object getValue();
}
