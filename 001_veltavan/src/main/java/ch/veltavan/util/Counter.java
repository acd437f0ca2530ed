/*
 * Mutable int counter. increment and decrement are synchronized, but value() and value(int) read
 * and write without locking. Adding past Integer.MAX_VALUE wraps to negative, and clone copies the
 * current value into a new Counter.
 */
package ch.veltavan.util;

public class Counter
  implements Cloneable
{
  private int value;

  public Counter()
  {
    this.value = 0;
  }

  public Counter(int initValue)
  {
    this.value = initValue;
  }

  public String toString()
  {
    return "Counter(" + this.value + ")"; //$NON-NLS-0$ //$NON-NLS-1$
  }

  public Object clone()
  {
    Counter c = new Counter();
    c.value = this.value;
    return c;
  }

  public final int value()
  {
    return this.value;
  }

  public final void value(int newValue)
  {
    this.value = newValue;
  }

  public final synchronized void increment()
  {
    this.value += 1;
  }

  public final synchronized void decrement()
  {
    this.value -= 1;
  }
}
