package ch.veltavan.util;

import java.util.Iterator;

/**
 * Wrapper iterator, which makes an Iterator&lt;T&gt; behave like an Iterator&lt;I&gt;,
 * where T is a subtype of I.
 * <p>
 * Useful where a method expects an iterator over an interface type, but only an
 * iterator over an implementing type is available.
 */
public class Implementation2InterfaceIterator<I, T extends I>
  implements Iterator<I>
{
  /**
   * next() needs no cast, because every T is already an I.
   */
  private Iterator<T> implementation;

  /**
   * @param _implementation iterator of the type to wrap, which is a subtype of I.
   */
  public Implementation2InterfaceIterator(Iterator<T> _implementation)
  {
    this.implementation = _implementation;
  }

  public boolean hasNext()
  {
    return this.implementation.hasNext();
  }

  public I next()
  {
    return this.implementation.next();
  }

  public void remove()
  {
    // Delegates, so the wrapped iterator's rules for remove apply unchanged.
    this.implementation.remove();
  }
}
