/*
 * Wraps a java.util.Properties map so its entries can be parsed from, and written back to, text in
 * the standard properties format. The map is either given by the caller, loaded from a string, or
 * new and empty. getPropertyString serialises the current entries, and equality and hash code
 * follow the wrapped map.
 */
package ch.veltavan.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.Properties;

import org.apache.commons.io.IOUtils;

/**
 * Adapts a properties object by adding the ability to get/set properties from and to 
 * a property string.
 *
 */
public class PropertyStringAdapter
{
  private static final String ISO_8859_1 = "ISO8859_1";
  private Properties fProperties;

  public PropertyStringAdapter(Properties properties)
  {
    // The given object is kept, not copied, so changes made through the adapter and through the
    // caller's reference are shared.
    fProperties = properties;
  }

  public PropertyStringAdapter(String propertyString)
  {
    try
    {
      fProperties = new Properties();
      // A null string yields an empty map rather than an exception.
      if (propertyString != null)
      {
        fProperties.load(new StringReader(propertyString));
      }
    }
    catch (IOException ex)
    {
      assert false : "IOException should not be thrown here";
    }
  }

  public PropertyStringAdapter()
  {
    fProperties = new Properties();
  }

  public void setProperty(String propertyName, String propertyValue)
  {
    fProperties.setProperty(propertyName, propertyValue);
  }

  public String removePropertyValue(String propertyName)
  {
    return (String) fProperties.remove(propertyName);
  }

  public String getProperty(String propertyName)
  {
    return fProperties.getProperty(propertyName);
  }

  public String getProperty(String propertyName, String defaultValue)
  {
    return fProperties.getProperty(propertyName, defaultValue);
  }

  public String getPropertyString()
  {
    ByteArrayOutputStream os = null;
    try
    {
      os = new ByteArrayOutputStream();
      fProperties.store(os, "");
      return os.toString(ISO_8859_1);
    }
    catch (IOException ex)
    {
      throw new RuntimeException(ex);
    }
    finally
    {
      IOUtils.closeQuietly(os);
    }
  }

  public Properties getProperties()
  {
    return fProperties;
  }

  public boolean equals(Object obj)
  {
    if (obj == this)
    {
      return true;
    }
    if (obj instanceof PropertyStringAdapter)
    {
      return fProperties.equals(((PropertyStringAdapter) obj).fProperties);
    }
    return false;
  }

  public int hashCode()
  {
    return fProperties.hashCode();
  }
}
