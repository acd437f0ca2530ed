package ch.veltavan.util;

import ch.veltavan.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.util.Map;
import java.util.Properties;

/**
 * Helper class for dealing with String - Properties stuff.<br>
 * <b> all methods will not fail, even in case of an invalid parameter.</b>
 *
 */
public class PropertiesUtil
{

  private static final Logger LOGGER = Logger.getPackageLogger(PropertiesUtil.class);

  private PropertiesUtil()
  {
  }

  /**
   * Tries to create a java.util.Properties object from a String.<br>
   * All of the rules of a valid java.util.Properties file apply to this routine.
   *
   * @param propertyString
   * @return properties createProperties in case of any error an empty Properties object will be returned.
   */
  public static Properties createProperties(String propertyString)
  {
    if (propertyString == null || propertyString.length() == 0)
    {
      return new Properties();
    }

    Properties properties = null;
    try (StringReader reader = new StringReader(propertyString);)
    {
      properties = new Properties();
      properties.load(reader);
    }
    catch (Exception ex)
    {
      LOGGER.warn("Could create a Properties object from the string: " + propertyString, ex);
      // A fresh object replaces a partly loaded one, so callers never see half-parsed content.
      properties = new Properties();
    }

    return properties;
  }

  /**
   * Tries to convert a properties object to a Sting.<br>
   * In case any object inside the properties is not a String,
   * or if any other exception occurs, an empty String will be returned.
   *
   */
  public static String toString(Properties properties)
  {
    if (properties == null || properties.size() <= 0)
    {
      return "";
    }

    // store fails on non-String keys or values, so such objects yield an empty string before
    // anything is written.
    for (Map.Entry<Object, Object> entry : properties.entrySet())
    {
      if (!(entry.getKey() instanceof String))
      {
        return "";
      }
      if (!(entry.getValue() instanceof String))
      {
        return "";
      }
    }

    String strProps = "";
    try (ByteArrayOutputStream outStream = new ByteArrayOutputStream();)
    {
      properties.store(outStream, null);
      // store(OutputStream) escapes characters outside printable ASCII, so decoding with the
      // default charset loses nothing.
      strProps = outStream.toString();

      // Output of store always starts with a timestamp comment line.
      strProps = StringUtil.removeCommentaryLines(strProps);
    }
    catch (Exception ex)
    {
      LOGGER.warn("Could not store Properties to string.", ex);
      strProps = "";
    }

    return strProps;
  }

}
