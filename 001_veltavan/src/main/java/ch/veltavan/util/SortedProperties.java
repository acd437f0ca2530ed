/*
 * Properties that hand out their entries in key order.
 */
package ch.veltavan.util;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

/**
 * Properties whose entries come sorted by key, so that store writes them in that order.
 */
public class SortedProperties extends Properties
{
  private static final long serialVersionUID = 1L;

  /**
   * A sorted snapshot: changes to it do not reach the properties.
   */
  @Override
  public Set<Map.Entry<Object, Object>> entrySet()
  {
    // Keys are compared as strings, so "b", "a10" and "a2" come out as a10, a2, b; the
    // LinkedHashSet copy keeps that order, and every call sorts again.
    Set<Map.Entry<Object, Object>> entries = new TreeSet<>(Comparator.comparing(entry -> String.valueOf(entry.getKey())));
    entries.addAll(super.entrySet());
    return Collections.unmodifiableSet(new LinkedHashSet<>(entries));
  }
}
