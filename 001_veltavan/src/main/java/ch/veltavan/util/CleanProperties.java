package ch.veltavan.util;

import java.io.IOException;
import java.io.StringReader;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;

/**
 * Properties wrapper that only stores non-empty values in the raw properties.<br/>
 * Properties are sorted alphabetically in the returned representation.
 */
public class CleanProperties
{

  private SortedProperties properties;

  public CleanProperties(String rawProperties)
  {
    properties = load(rawProperties);
  }

  private static SortedProperties load(String rawProperties)
  {
    SortedProperties props = new SortedProperties();
    // null or blank input gives empty properties.
    if (StringUtils.isNotBlank(rawProperties))
    {
      try (StringReader reader = new StringReader(rawProperties))
      {
        props.load(reader);
      }
      catch (IOException ex)
      {
        // simply no properties
      }
    }
    return props;
  }

  /**
   * 
   * @see java.util.Properties#getProperty(java.lang.String)
   * @param key
   * @return
   */
  public String get(String key)
  {
    return properties.getProperty(key);
  }

  /**
   * @see java.util.Properties#getProperty(java.lang.String, java.lang.String)
   * @param key
   * @param defaultValue
   * @return
   */
  public String get(String key, String defaultValue)
  {
    return properties.getProperty(key, defaultValue);
  }


  /**
   * Empty values are stored as given and dropped only by getRawProperties. Properties rejects a
   * null key or value.
   */
  public String set(String key, String value)
  {
    String oldValue = (String) properties.setProperty(key, value);
    return oldValue;
  }


  /**
   * @see java.util.Properties#remove(Object)
   * @param key
   * @return
   */
  public String remove(String key)
  {
    return (String) properties.remove(key);
  }

  /**
   * @see java.util.Properties#keySet()
   * @return
   */
  public Set<String> keySet()
  {
    // Copied into a TreeSet, so keys are sorted and detached from the properties.
    Set<String> keys = new TreeSet<>();
    for (Object key : properties.keySet())
    {
      keys.add(key.toString());
    }
    return keys;
  }
  
  /**
   * @return the wrapped properties
   */
  public Properties getWrappedProperties()
  {
    // The live instance. Changes through it are filtered only when getRawProperties runs.
    return properties;
  }
  
  
  /**
   * @return the non-empty properties as raw string
   */
  public String getRawProperties()
  {
    // Removes empty entries from this object itself, so later get calls no longer see them.
    clearEmptyProperties();
    return PropertiesUtil.toString(properties);
  }

  private void clearEmptyProperties()
  {
    // stringPropertyNames returns a snapshot, so removing entries inside the loop does not break
    // iteration.
    for (String key : properties.stringPropertyNames())
    {
      String value = properties.getProperty(key);
      if (StringUtils.isEmpty(value))
      {
        properties.remove(key);
      }
    }
  }
}
