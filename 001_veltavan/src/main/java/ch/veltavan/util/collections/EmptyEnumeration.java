/*
 * Supplies the JDK's shared empty enumeration, whose hasMoreElements is always false.
 */
package ch.veltavan.util.collections;

import java.util.Collections;
import java.util.Enumeration;

/**
 * An Enumeration without elements.
 */
public class EmptyEnumeration
{
  private EmptyEnumeration()
  {
  }

  public static <E> Enumeration<E> get()
  {
    return Collections.emptyEnumeration();
  }
}
