package ch.veltavan.util;

/**
 * LongCounter is a specific counter for longs.
 * <br>
 * This counter will store the value internal in a long value.
 *
 */
public class LongCounter implements Cloneable
{
  private long value;

  /**
   * Stores the value with a default value of 0.
   */
  public LongCounter()
  {
    this.value = 0;
  }

  /**
   * Stores the counter with the given init value.
   * @param initValue
   */
  public LongCounter(long initValue)
  {
    this.value = initValue;
  }

  /**
   * Returns the value as a string
   * @return string
   */
  public String toString()
  {
    return ("LongCounter(" + value + ")");
  }

  /**
   * Returns a copy of this counter.
   * @return copy of the counter
   */
  public Object clone()
  {
    // Does not use super.clone, so no CloneNotSupportedException can arise.
    LongCounter c = new LongCounter();
    c.value = value;
    return c;
  }

  /**
   * Returns the current counter.
   * @return counter as a long
   */
  public final long value()
  {
    return this.value;
  }

  /**
   * Sets the current counter to the given value.
   * @param newValue
   *
   */
  public final void value(int newValue)
  {
    // The int is widened to long.
    this.value = newValue;
  }  

  public final synchronized void increment()
  {
    value++;
  }

  public final synchronized void decrement()
  {
    value--;
  }
}
