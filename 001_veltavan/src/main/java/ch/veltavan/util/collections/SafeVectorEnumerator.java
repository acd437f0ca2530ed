/*
 * Walks one snapshot of a SafeVector's backing vector and keeps the shared counter raised until
 * the walk is exhausted or the enumerator is finalized.
 */
package ch.veltavan.util.collections;

import ch.veltavan.util.Counter;

import java.util.Enumeration;
import java.util.Vector;

class SafeVectorEnumerator<E> implements Enumeration<E>
{
  private Enumeration<E> enumeration;
  private Counter active;

  SafeVectorEnumerator(Vector<E> vector, Counter _active)
  {
    _active.increment();
    enumeration = vector.elements();
    active = _active;
  }

  public final boolean hasMoreElements()
  {
    if (enumeration.hasMoreElements())
      return true;
    unregister();
    return false;
  }

  public final E nextElement()
  {
    return enumeration.nextElement();
  }

  protected void finalize() throws Throwable
  {
    unregister();
    super.finalize();
  }

  /**
   * Nulling active makes the decrement happen at most once, even when both exhaustion and finalize
   * reach here.
   */
  private final synchronized void unregister()
  {
    if (active != null)
    {
      active.decrement();
      active = null;
    }
  }
}
