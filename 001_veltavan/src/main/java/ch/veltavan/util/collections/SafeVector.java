/*
 * Wraps a Vector so that enumerations taken from it keep walking a stable snapshot while the owner
 * keeps changing it. elements() registers each new enumerator on the shared active counter. Every
 * content-changing method first calls prepare(), which switches this object to a private clone and
 * a fresh counter when that counter is above zero, leaving running enumerators on the old vector.
 * Reads go straight to the current vector.
 */
package ch.veltavan.util.collections;

import ch.veltavan.util.BufferQueue;
import ch.veltavan.util.Counter;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Vector;

public class SafeVector<E> implements BufferQueue<E>, Cloneable
{
  /**
   * Current backing store; it is not changed in place while an enumerator counted in active still
   * walks it.
   */
  private Vector<E> vector; 
  /**
   * Counts live enumerators over the current vector; it is swapped together with vector, so old
   * enumerators decrement the old counter and cannot affect the new one.
   */
  private Counter active;

  public SafeVector()
  {
    active = new Counter();
    vector = new Vector<E>();
  }

  public SafeVector(int initialCapacity)
  {
    active = new Counter();
    vector = new Vector<E>(initialCapacity);
  }

  public SafeVector(int initialCapacity, int capacityIncrement)
  {
    active = new Counter();
    vector = new Vector<E>(initialCapacity, capacityIncrement);
  }

  public final synchronized Enumeration<E> elements()
  {
    return new SafeVectorEnumerator<E>(vector, active);
  }

  /**
   * Copy-on-write step: with two open enumerators the vector is cloned once and the counter
   * replaced, so a second write right after sees zero and changes the clone in place.
   */
  private final synchronized void prepare()
  {
    if (active.value() > 0)
    {
      vector = (Vector<E>) vector.clone();
      active = new Counter();
    }
  }

  public final synchronized void copyInto(Object[] anArray)
  {
    vector.copyInto(anArray);
  }

  public final synchronized void trimToSize()
  {
    prepare();
    vector.trimToSize();
  }

  public final synchronized void ensureCapacity(int minCapacity)
  {
    vector.ensureCapacity(minCapacity);
  }

  public final synchronized void setSize(int newSize)
  {
    prepare();
    vector.setSize(newSize);
  }

  public final synchronized int capacity()
  {
    return vector.capacity();
  }

  public final synchronized int size()
  {
    return vector.size();
  }

  public final synchronized boolean isEmpty()
  {
    return vector.isEmpty();
  }

  public final synchronized boolean contains(Object elem)
  {
    return vector.contains(elem);
  }

  public final synchronized int indexOf(Object elem)
  {
    return vector.indexOf(elem);
  }

  public final synchronized int indexOf(Object elem, int index)
  {
    return vector.indexOf(elem, index);
  }

  public final synchronized int lastIndexOf(Object elem)
  {
    return vector.lastIndexOf(elem);
  }

  public final synchronized int lastIndexOf(Object elem, int index)
  {
    return vector.lastIndexOf(elem, index);
  }

  public final synchronized Object elementAt(int index)
  {
    return vector.elementAt(index);
  }

  public final synchronized Object firstElement()
  {
    return vector.firstElement();
  }

  public final synchronized Object lastElement()
  {
    return vector.lastElement();
  }

  public final synchronized void setElementAt(E obj, int index)
  {
    prepare();
    vector.setElementAt(obj, index);
  }

  public final synchronized void removeElementAt(int index)
  {
    prepare();
    vector.removeElementAt(index);
  }

  public final synchronized void insertElementAt(E obj, int index)
  {
    prepare();
    vector.insertElementAt(obj, index);
  }

  public final synchronized void addElement(E obj)
  {
    prepare();
    vector.addElement(obj);
  }

  public final synchronized void addAll(Collection<E> coll)
  {
    prepare();
    vector.addAll(coll);
  }

  public final synchronized boolean removeElement(Object obj)
  {
    prepare();
    return vector.removeElement(obj);
  }

  public final synchronized void removeAllElements()
  {
    prepare();
    vector.removeAllElements();
  }

  @SuppressWarnings("unchecked")
  public synchronized Object clone()
  {
    try
    {
      SafeVector sv = (SafeVector) super.clone();
      sv.updateClone((Vector<E>) vector.clone());
      return sv;
    }
    catch (CloneNotSupportedException e)
    {
      throw new InternalError("Can not clone something in " + this);
    }
  }

  private synchronized void updateClone(Vector<E> _vector)
  {
    vector   = _vector;
    active = new Counter();
  }

  public final synchronized String toString()
  {
    return vector.toString();
  }

  /**
   * The enumeration is taken before clearing, so the clear triggers prepare's copy and the
   * returned enumeration still yields every removed element.
   */
  public final synchronized Enumeration<E> makeEmpty()
  {
    Enumeration<E> result = elements();
    removeAllElements();
    return result;
  }
}
