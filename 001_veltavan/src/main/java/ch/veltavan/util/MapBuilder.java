/*
 * Collects name-value pairs into a HashMap through chained add calls, and a repeated name replaces
 * the earlier value; getMap returns the live map itself.
 */
package ch.veltavan.util;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder
{
  private Map<String, Object> fData;

  public MapBuilder()
  {
    fData = new HashMap<String, Object>();
  }

  public MapBuilder add(String name, Object value)
  {
    fData.put(name, value);
    return this;
  }

  public String toString()
  {
    return fData.toString();
  }

  public Map<String, Object> getMap()
  {
    return fData;
  }
}
