package ch.veltavan.anything;

import java.util.Enumeration;

/**
 * This class implements the {@link Enumeration} interface for iterating
 * exactly one single object.
 */
@Deprecated
class AnythingEnumeration implements Enumeration<Object>
{
  /** The object to iterate. */
  private Object fObject;

  /**
   * Creates enumerator which iterates exactly one object.
   * 
   * @param object object to iterate.
   */
  AnythingEnumeration(Object object)
  {
    fObject = object;
  }

  /* (non-Javadoc)
   * @see java.util.Enumeration#hasMoreElements()
   */
  @Override
  public boolean hasMoreElements()
  {
    if (fObject != null)
    {
      return true;
    }
    return false;
  }

  /* (non-Javadoc)
   * @see java.util.Enumeration#nextElement()
   */
  @Override
  public Object nextElement()
  {
    // Clearing the field after the first call makes hasMoreElements false, so the object is
    // returned exactly once; a null object gives an empty enumeration.
    Object o = fObject;
    fObject = null;
    return o;
  }
}
