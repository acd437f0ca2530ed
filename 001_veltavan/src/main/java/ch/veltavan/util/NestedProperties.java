package ch.veltavan.util;

import ch.veltavan.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Set;

/**
 * A properties where the values can be either strings or nested properties! When using the nested properties
 * please consider that these properties intern have a cache to improve performance. If the nested properties
 * will be modified please update the cache!
 */
public class NestedProperties extends Properties
{

  private final static Logger LOGGER = Logger.getPackageLogger(NestedProperties.class);
  private static final long serialVersionUID = 2117725303165778045L;
  /**
   * Object forms of nested values. Every cached key also has its serialized string in the table.
   */
  private final Hashtable<Object, NestedProperties> nestedPropertiesCache = new Hashtable<Object, NestedProperties>();

  public NestedProperties()
  {
    super();
  }

  public NestedProperties(String properties)
  {
    super();
    load(properties);
  }

  /**
   * Creates an empty property list with the specified defaults.
   * 
   * @param nestedDefaults
   *          the defaults.
   */
  public NestedProperties(NestedProperties nestedDefaults)
  {
    super(nestedDefaults);
  }

  /**
   * Loads the properties from the given string containing all the properties.
   * @param properties
   * @return true if the properties were successfully loaded false if otherwise
   */
  public synchronized boolean load(String properties)
  {
    // Null or blank input returns false and loads nothing.
    if ((properties != null) && (properties.trim().length() > 0))
    {
      try
      {
        load(new StringReader(properties));
        return true;
      }
      catch (Exception ex)
      {
        LOGGER.error("Cannot load nested properties", ex);
        return false;
      }
    }
    return false;
  }

  /**
   * Searches in the present <code>NestedProperties</code> object for the
   * nested properties with the specified key. The method returns
   * <code>null</code> if the property is not found.
   */
  public synchronized NestedProperties getNestedProperties(Object key)
  {
    // Try to find the property in the cache
    NestedProperties cached = nestedPropertiesCache.get(key);
    if (cached != null)
      return cached;
    
    // Try to find the property in hashtable
    String encoded = (String) super.get(key);
    // Any string value is parsed. For example, "abc" yields one key abc with an empty value, not
    // null.
    if (encoded != null)
    {
      NestedProperties nested = new NestedProperties(encoded);
      nestedPropertiesCache.put(key, nested); // caches for future use...
      return nested;
    }
    
    // Try to find property in default value
    if (defaults != null)
    {
      // The only constructor taking defaults accepts a NestedProperties, so this cast holds.
      NestedProperties nestedDefaults = (NestedProperties) defaults;
      return nestedDefaults.getNestedProperties(key);
    }
        
    return null;
  }

  /**
   * Calls the hashtable method <code>put</code>. Provided for parallelism
   * with the <code>setProperty</code> method. Enforces use of strings for
   * property keys and values. The value returned is the result of the
   * hashtable call to <code>put</code>.
   * 
   * @param key
   *          the key to be placed into this property list.
   * @param value
   *          the value corresponding to <tt>key</tt>.
   * @return the previous value of the specified key in this property list, or
   *         <code>null</code> if it did not have one.
   * @see java.util.Properties#setProperty(java.lang.String, java.lang.String)
   */
  public synchronized Object setProperty(String key, String value)
  {
    // The cached nested properties of the key are dropped, so get returns the new value.
    nestedPropertiesCache.remove(key);
    return super.put(key, value);
  }

  public synchronized NestedProperties setNestedProperties(Object key, NestedProperties nestedProperties)
  {
    // The previous value is read before overwriting. It may be parsed from a plain string value.
    if (nestedProperties == null)
      throw new NullPointerException();
    // get the old nested properties, to return them
    NestedProperties previous = getNestedProperties(key);
    // now convert to string and store
    super.put(key, nestedProperties.toString());
    // don't use put to avoid unnecessary toString() call
    nestedPropertiesCache.put(key, nestedProperties);
    return previous;
  }

  /**
   * Maps the specified <code>key</code> to the specified
   * <code>value</code> in this hashtable.
   * 
   * The value can be retrieved by calling the <code>get</code> method
   * with a key that is equal to the original key.
   * 
   * @param key
   *          the hashtable key.
   * @param value
   *          the value.
   * @return the previous value of the specified key in this hashtable, or
   *         <code>null</code> if it did not have one.
   * @exception NullPointerException
   *              if the key or the value is <code>null</code>.
   * 
   * @see Object#equals(Object)
   * @see #get(Object)
   */
  public synchronized Object put(Object key, Object value)
  {
    if (value == null)
    {
      // Like Hashtable, null values are rejected.
      throw new NullPointerException();
    }
    else if (value instanceof NestedProperties)
    {
      return setNestedProperties(key, (NestedProperties) value);
    }
    else
    {
      // Drops any cached nested object, so get returns the new string. For example, put("n", 5)
      // stores "5".
      nestedPropertiesCache.remove(key);
      return super.put(key, value.toString());
    }
  }

  public synchronized Object get(Object key)
  {
    // The cache wins, so reads reflect changes made to a nested object after it was stored.
    NestedProperties cached = nestedPropertiesCache.get(key);
    if (cached != null)
      return cached.toString();
    
    return super.get(key);
  }

  /**
   * Removes the key (and its corresponding value) from this hashtable. This
   * method does nothing if the key is not in the hashtable.
   * 
   * @param key
   *          the key that needs to be removed.
   * @return the value to which the key had been mapped in this hashtable, or
   *         <code>null</code> if the key did not have a mapping.
   */
  public synchronized Object remove(Object key)
  {
    // Returns the cached nested object if there was one, otherwise the string.
    Object previous = super.remove(key);
    if (previous != null)
    {
      // remove the nested properties from the cache as well
      NestedProperties previousProperties = nestedPropertiesCache.remove(key);
      if (previousProperties != null)
        return previousProperties;
    }
    return previous;
  }

  public synchronized String getProperty(String key)
  {
    Object objValue = get(key);
    if (objValue != null)
    {
      return objValue.toString();
    } 
    else 
    {
      // Falls through to the defaults chain only when this table has no value.
      return super.getProperty(key);
    }
  }

  /**
   * Overwrites the existing method of Hashtabe -> Warning! On encoding problems with the system default charset
   * @see java.util.Hashtable#toString()
   */
  public synchronized String toString()
  {
    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
    try
    {
      store(byteArrayOutputStream, null);
      // store always writes a date comment line, which would otherwise make the text differ on
      // every call.
      String storedString = byteArrayOutputStream.toString();
      storedString = StringUtil.removeCommentaryLines(storedString);
      return storedString;
    }
    catch (Exception ex)
    {
      // This should not happen
      LOGGER.error("Cannot convert nested properties to a string", ex);
    }
    // Returns an empty string when serializing fails; the error is logged.
    return "";
  }

  /**
   * Returns an enumeration of the keys in this hashtable, in sorted order.
   * 
   * @return an enumeration of the keys in this hashtable.
   * @see java.util.Enumeration
   */
  public synchronized Enumeration<Object> keys()
  {
    Set<Object> keys = super.keySet();
    Object[] keyArray = keys.toArray(new Object[keys.size()]);
    // Keys must be mutually comparable, otherwise the sort throws ClassCastException.
    Arrays.sort(keyArray);
    return Collections.enumeration(Arrays.asList(keyArray));
  }


  /**
   * Removes all properties with an empty value and all nested properties
   * which are empty after stripping them.
   * 
   * Warning Use this method only to cleanup properties which are not further
   * used! Property entries could also have an empty value on purpose.
   */
  public synchronized void strip()
  {
    // Keys are collected first, so the table is not modified while being iterated.
    List<Object> removableKeys = new ArrayList<Object>(size()/2);
    // remove the string properties first
    for (Object key : this.keySet())
    {
      // Values are always strings, because put stores value.toString().
      String value = (String) super.get(key);
      if (value.length() <= 0)
      {
        removableKeys.add(key);
      }
    }
    // Only nested values already in the cache are stripped. Ones never fetched stay as plain
    // strings.
    for (Object key : nestedPropertiesCache.keySet())
    {
      NestedProperties nestedProperties = nestedPropertiesCache.get(key);
      nestedProperties.strip();
      if (nestedProperties.isEmpty())
      {
        removableKeys.add(key);
      }
      else
      {
        // not empty so it must still be in list
        removableKeys.remove(key);
      }
    }
    for (Object key : removableKeys)
    {
      remove(key);
    }
  }

  /**
   * Clears the properties and also the cached nested properties.
   */
  public synchronized void clear()
  {
    nestedPropertiesCache.clear();
    super.clear();
  }
  
  /**
   * Copies all properties and also the cached nested properties.
   */
  public synchronized void putAll(NestedProperties properties)
  {
    // The cached nested objects are shared with the source, not copied.
    nestedPropertiesCache.putAll(properties.nestedPropertiesCache);
    super.putAll(properties);
  }
    
  
  
  /**
   * Compares the specified Object with this NestedProperties by identity only.
   * 
   * @param obj
   *          Object to be compared for equality with this NestedProperties.
   * @return true if the specified Object is this NestedProperties.
   */
  public synchronized boolean equals(Object obj)
  {
    // Identity only: two instances with the same entries are not equal.
    if (this == obj)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  /**
   * Just for internal use...
   */
  private String getFirstProperty(String... keys)
  {
    // The keys are tried in order. The first one with a value wins.
    for (String key : keys)
    {
      String value = getProperty(key);
      if (value != null)
      {
        return value;
      }
    }
    return null;
  }

  public String getString(String defaultValue, String... keys)
  {
    String value = getFirstProperty(keys);
    if (value != null)
    {
      return value;
    }
    return defaultValue;
  }

  public int getInt(int defaultValue, String... keys)
  {
    String value = getFirstProperty(keys);
    if (value != null)
    {
      try
      {
        // A value that does not parse returns the default. For example, "12" gives 12, and "1.5"
        // gives defaultValue.
        return Integer.parseInt(value);
      }
      catch (Exception ex)
      {
        ;
      }
    }
    return defaultValue;
  }
  
  public float getFloat(float defaultValue, String... keys)
  {
    String value = getFirstProperty(keys);
    if (value != null)
    {
      try
      {
        return Float.parseFloat(value);
      }
      catch (Exception ex)
      {
        ;
      }
    }
    return defaultValue;
  }

  public Object setInt(String key, int value)
  {
    return put(key, String.valueOf(value));
  }
  
  public boolean getBoolean(boolean defaultValue, String... keys)
  {
    String value = getFirstProperty(keys);
    if (value != null)
    {
      // Any present value other than "true" (case-insensitive) gives false, not defaultValue.
      return Boolean.parseBoolean(value);
    }
    return defaultValue;
  }

  public Object setBoolean(String key, boolean value)
  {
    return put(key, String.valueOf(value));
  }

}
