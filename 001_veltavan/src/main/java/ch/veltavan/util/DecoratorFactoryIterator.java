package ch.veltavan.util;

import java.util.Iterator;

/**
 * Maps each element lazily through createDecorator. Every next call builds a new decorator, even
 * for the same original.
 */
public abstract class DecoratorFactoryIterator<T,V> implements Iterator<T>
{
  private Iterator<V> originalIterator;
  
  /** Creates an iterator decorating the elements of the given iterator.
   * @param _originalIterator
   */
  public DecoratorFactoryIterator(Iterator<V> _originalIterator)
  {
    originalIterator=_originalIterator;
  }  

  @Override
  public boolean hasNext()
  {
    return originalIterator.hasNext();
  }  

  @Override
  public T next()
  {
    return createDecorator(originalIterator.next());
  }
  /** creates according to the given original object a decorator object.
   *  The implementing class must resolve the generic types T and V
   * @param original
   * @return the decorated instance
   */
  protected abstract T createDecorator(V original);
  /**
   * {@inheritDoc}
   */
  @Override
  public void remove()
  {
    // Removes the original element from the underlying iterator, with that iterator's rules and
    // exceptions.
    originalIterator.remove();
  }

}
