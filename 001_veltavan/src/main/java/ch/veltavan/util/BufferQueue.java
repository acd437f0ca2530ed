/*
 * Queue interface: elements are added one by one, and makeEmpty returns them as an Enumeration.
 */
package ch.veltavan.util;

import java.util.Enumeration;

public interface BufferQueue<E>
{
  public void addElement(E element);
  public Enumeration<E> makeEmpty();
}
