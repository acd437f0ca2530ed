package ch.veltavan.util.collections;

import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This special Enumeration allows that you can determine quickly
 * how big is the number of contained elements before you begin to enumerate
 * the elements.
 */
@SuppressWarnings(value = "unchecked")
public class FiniteEnumeration<E> implements IterEnum<E>
{
  /**
   * Fixed at construction and never decremented, so getSize() reports the total count, not how
   * many elements are left.
   */
  private int size;
  private Enumeration<E> enumeration;


  /**
   * Constructs a FiniteEnumeration for the given Vector object.
   */
  public FiniteEnumeration(Vector<E> v)
  {
    size = v.size();
    enumeration = v.elements();
  }

  /**
   * Constructs a FiniteEnumeration for the given Collection object.
   */
  public FiniteEnumeration(Collection<E> coll)
  {
    size = coll.size();
    enumeration = Collections.enumeration(coll);
  }

  /**
   * Constructs a FiniteEnumeration for the given Enumeration object
   * with the given <code>_size</code>.
   */
  public FiniteEnumeration(Enumeration<E> _enumeration, int _size)
  {
    // The size is taken as given; nothing checks it against the number of elements the enumeration
    // actually yields.
    size = _size;
    enumeration = _enumeration;
  }
  
  public FiniteEnumeration(SafeVector<E> v)
  {
    size = v.size();
    enumeration = v.elements();
  }
  
  public FiniteEnumeration()
  {
    size = 0;
    enumeration = EmptyEnumeration.get();
  }
  
  public FiniteEnumeration(Enumeration<E>[] enumArr)
  {
    // Drains every source enumeration in array order into one Vector, so the sources are exhausted
    // afterwards and the size is exact.
    Vector<E> v = new Vector<E>();
    for (int i=0; i<enumArr.length; i++)
      while (enumArr[i].hasMoreElements()) v.addElement(enumArr[i].nextElement());
    size = v.size();
    enumeration = v.elements();
  }

  public boolean hasMoreElements()
  {
    return enumeration.hasMoreElements();
  }

  public E nextElement()
  {
    return enumeration.nextElement();
  }

  /**
   * @return Returns the size of the enumeration.
   */
  public int getSize()
  {
    return size;
  }

  public void remove()
  {
    throw new UnsupportedOperationException("FiniteEnumeration does not support remove()");  
  }

  /**
   * The Iterator and Enumeration methods share one cursor, so mixing next() and nextElement()
   * advances the same position.
   */
  public boolean hasNext()
  {
    return enumeration.hasMoreElements();
  }

  public E next()
  {
    return enumeration.nextElement();
  }
}
