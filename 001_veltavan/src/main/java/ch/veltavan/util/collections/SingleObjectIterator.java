package ch.veltavan.util.collections;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A mini iterator which can iterate one object only.
 */
public class SingleObjectIterator<T> implements Iterator<T>
{
  private T object;
  
  /**
   * Creates a new single object iterator on the given object.
   * @param _object the object to iterate on
   */
  public SingleObjectIterator(T _object)
  {
    // A null object yields an iterator that is empty from the start.
    object = _object;
  }
  
  /**
   * See Iterator.
   */
  public boolean hasNext()
  {
    if (object != null) return true;
    return false;
  }

  /**
   * See Iterator.
   */
  public T next()
  {
    if (object == null) throw new NoSuchElementException();
    T obj = object;
    // Clearing the field exhausts the iterator after a single next(); a second call throws
    // NoSuchElementException.
    object = null;
    return obj;
  }

  /**
   * Not supported.
   * @see java.util.Iterator#remove()
   */
  public void remove()
  {
    throw new UnsupportedOperationException();
  }

}
