package ch.veltavan.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

public class ManifestBuilder
{
  public final static Attributes.Name CREATED_BY = new Attributes.Name("Created-By");
  
  private Manifest manifest = new Manifest();
  
  /**
   * Appends a second value to an attribut (if the attribute does not exist it will created and filled with value)
   * To split the attribut values use space (" ") for that!
   * @param attribute
   * @param value
   * @return this for chain calls
   */
  public ManifestBuilder appendValueToAttribute(Attributes.Name attribute, String value)
  {
    Attributes mainAttributes = manifest.getMainAttributes();
    
    // Repeated calls join values with one space. For example, "a" and then "b" give "a b".
    if (mainAttributes.containsKey(attribute))
      value = mainAttributes.getValue(attribute) + " " + value;
    mainAttributes.put(attribute, value);
    
    return this;
  }
  
  public String build()
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try
    {
      // Writing to an in-memory stream cannot fail, so the catch stays empty.
      manifest.write(out);
    } catch (IOException e)
    {
      // impossible error, because is IO on in memory! :-)
    }
    
    return out.toString();
  }
}
