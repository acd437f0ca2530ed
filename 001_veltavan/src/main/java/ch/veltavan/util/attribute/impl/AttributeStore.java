/*
 * Keeps named attributes in a ConcurrentHashMap, so threads can read and write them concurrently.
 * Because that map rejects null values, setting an attribute to null removes it instead.
 */
package ch.veltavan.util.attribute.impl;

import ch.veltavan.util.IAttributeStore;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AttributeStore<T> implements IAttributeStore<T>
{
  private final Map<String, T> store = new ConcurrentHashMap<>();

  @Override
  public T getAttribute(String attributeName)
  {
    return store.get(attributeName);
  }

  @Override
  public Set<String> getAttributeNames()
  {
    // A read-only view over the live key set, so it reflects later changes to the store.
    return Collections.unmodifiableSet(store.keySet());
  }

  @Override
  public T removeAttribute(String attributeName)
  {
    return store.remove(attributeName);
  }

  @Override
  public T setAttribute(String attributeName, T attributeValue)
  {
    if (attributeValue == null)
    {
      // Returns the removed previous value, like put, so callers see the same contract in both
      // cases.
      return store.remove(attributeName);
    }
    return store.put(attributeName, attributeValue);
  }

  @Override
  public void clearAttributes()
  {
    store.clear();
  }
}
