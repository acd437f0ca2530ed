package ch.veltavan.licence;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * Contains all relevant parameters for the ivy licencing as text based (ASCII) key-value pairs.
 * The parameter keys are defined as constants in {@link LicenceConstants}.
 */
public final class Licence implements LicenceConstants
{
  /**
   * Whether sorting keeps the timestamp comment that Properties.store writes as the second line.
   */
  private enum DateHeader
  {
    INCLUDE,
    EXCLUDE;
  }

  final static Charset ENCODING = StandardCharsets.US_ASCII;

  private static final Logger LOGGER = Logger.getLogger(Licence.class);

  private final Properties properties;
  private final String description;

  /**
   * Creates new <i>empty</i> Licence.
   *
   * @param productCode the product code of the product to create a licence for
   * @param serialNumber a string to identify this licence
   */
  public Licence(String productCode, String serialNumber)
  {
    // A null serial number throws NullPointerException in setParameter.
    this("Licence for " + productCode);
    setParameter(PARAM_LICENCE_NUMBER, serialNumber);
  }

  Licence(String description)
  {
    this(description, new Properties());
  }

  private Licence(String description, Properties properties)
  {
    this.description = description;
    this.properties = properties;
  }

  Licence copy()
  {
    // Keys and values are immutable strings, so changes to the copy never affect this licence.
    return new Licence(description, (Properties)properties.clone());
  }

  public void setParameter(String key, String value)
  {
    // Values are trimmed; a null value throws NullPointerException.
    properties.setProperty(key, value.trim());
  }

  public String getParameter(String key)
  {
    return properties.getProperty(key);
  }

  public int getParameterAsInt(String key)
  {
    String p = getParameter(key);
    if (StringUtils.isBlank(p))
    {
      // Integer.MIN_VALUE marks a missing, blank or unparsable value, distinct from "0", which
      // parses to 0.
      return Integer.MIN_VALUE;
    }
    try
    {
      return Integer.parseInt(p);
    }
    catch (NumberFormatException ex)
    {
      LOGGER.error("Could not parse licence parameter " + key, ex);
      return Integer.MIN_VALUE;
    }
  }

  public boolean getParameterAsBoolean(String key)
  {
    String p = getParameter(key);
    // A missing value or anything other than "true", ignoring case, gives false.
    return Boolean.parseBoolean(p);
  }

  public boolean isSet(String key)
  {
    // Defined and non-empty; a value set to spaces through setParameter is trimmed to empty and so
    // not set.
    if (isDefined(key) && properties.getProperty(key).length() > 0)
    {
      return true;
    }
    return false;
  }

  public boolean isDefined(String key)
  {
    if (properties.getProperty(key) != null)
    {
      return true;
    }
    return false;
  }

  /**
   * @return true if the key is defined (isDefined) but not set (isSet)
   */
  public boolean isDefinedButNotSet(String key)
  {
    if (isDefined(key) && !isSet(key))
    {
      return true;
    }
    return false;
  }

  public Properties getParameters()
  {
    return (Properties)properties.clone();
  }

  public boolean isDemo()
  {
    return VAL_LICENCE_TYPE_DEMO.equals(getParameter(PARAM_LICENCE_TYPE));
  }

  public boolean isEnterprise()
  {
    return VAL_LICENCE_TYPE_ENTERPRISE.equals(getParameter(PARAM_LICENCE_TYPE));
  }

  /**
   * Fills a Licence object from an ASCII String in standard Java Properties format.
   *
   * @throws java.io.IOException
   */
  void readFromAscii(String licence) throws IOException
  {
    // Merges into the current parameters: loaded keys overwrite same-named ones and nothing is
    // cleared.
    try (var is = IOUtils.toInputStream(licence,  ENCODING))
    {
      properties.load(is);
    }
  }

  /**
   * Fills an ASCII String from Licence object in <strong>sorted</strong> standard Java Properties format including the header.
   * @throws java.io.IOException
   * @return the licence parameters as String
   */
  String writeToSortedAscii() throws IOException
  {
    return toSortedAscii(DateHeader.INCLUDE);
  }

  @Override
  public String toString()
  {
    try
    {
      // Written through a Writer, so non-ASCII characters stay unescaped, unlike canonicalForm.
      return toSortedUnicode();
    }
    catch (IOException ex) // no IO failure expected on in-memory processing
    {
      LOGGER.error("Could not build string for Licence", ex);
      return "";
    }
  }

  private String toSortedAscii(DateHeader dateHeader) throws IOException
  {
    try (ByteArrayOutputStream out = new ByteArrayOutputStream())
    {
      properties.store(out, getDescription());
      String ascii = new String(out.toByteArray(), ENCODING);
      return sort(ascii, dateHeader);
    }
  }

  private String toSortedUnicode() throws IOException
  {
    try (StringWriter sw = new StringWriter())
    {
      try (PrintWriter pw = new PrintWriter(sw))
      {
        properties.store(pw, getDescription());
        String unicode = sw.toString();
        return sort(unicode, DateHeader.INCLUDE);
      }
    }
  }

  /**
   * Assumes exactly two header lines, description then date, as store writes them. Entry lines are
   * sorted so the output does not depend on hash order.
   */
  private static String sort(String all, DateHeader dateHeader)
  {
    List<String> lines = all.lines().collect(Collectors.toList());
    var builder = new StringBuilder();

    String descLine = lines.remove(0);
    builder.append(descLine);
    builder.append(System.lineSeparator());

    String dateLine = lines.remove(0);
    if (dateHeader == DateHeader.INCLUDE)
    {
      builder.append(dateLine);
      builder.append(System.lineSeparator());
    }

    // Compares raw escaped text: "a.b=1" sorts before "a=2" because '.' precedes '='.
    Collections.sort(lines);
    for (String line : lines)
    {
      builder.append(line);
      builder.append(System.lineSeparator());
    }
    return builder.toString();
  }

  /**
   * The canonical form of a licence is a single line "string" of it. All configured values
   * except the timestamp of the licence are reflected in this canonical form.
   *
   * @return canonical form of the licence that can also be used for checksum calulations
   */
  public String canonicalForm()
  {
    try
    {
      // Excluding the date makes equal parameters give an equal string at any time; removing line
      // breaks joins lines regardless of platform. Newlines inside values are already escaped by
      // store.
      String canonical = toSortedAscii(DateHeader.EXCLUDE);
      canonical = canonical.replaceAll("\\n|\\r", "");
      return canonical;
    }
    catch (IOException ex)
    {
      throw new IllegalStateException(ex);
    }
  }

  private String getDescription()
  {
    return description;
  }

  @Override
  public boolean equals(Object obj)
  {
    // Compares parameters only; the description is ignored, matching hashCode.
    if (obj instanceof Licence)
    {
      if (this == obj)
      {
        return true;
      }
      else
      {
        Licence other = (Licence)obj;
        return properties.equals(other.properties);
      }
    }
    return false;
  }

  @Override
  public int hashCode()
  {
    return properties.hashCode();
  }

}
