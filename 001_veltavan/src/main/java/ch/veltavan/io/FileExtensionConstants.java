package ch.veltavan.io;

/**
 * Defines standard file extensions
 */
public class FileExtensionConstants
{
  /**
   * Extensions are stored without a leading dot and in lower case.
   */
  public static final String WSDL = "wsdl";

  public static final String JAR = "jar";
}
