/*
 * A map-like contract for values of one type, keyed by attribute name.
 */
package ch.veltavan.util;

import java.util.Set;

/**
 * Named attributes of one type.
 * @param <T> the type of the values
 */
public interface IAttributeStore<T>
{
  T getAttribute(String attributeName);

  Set<String> getAttributeNames();

  T removeAttribute(String attributeName);

  /**
   * @return the value before
   */
  T setAttribute(String attributeName, T attributeValue);

  void clearAttributes();
}
