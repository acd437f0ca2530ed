package ch.veltavan.util;

import java.util.UUID;

/**
 * Generator for (prefixed) unique identifiers.
 * 
 * @deprecated use a different strategy to generate/access a unique Id
 */
@Deprecated(since = "11.2", forRemoval = true)
public final class GUIDFactory
{

  private GUIDFactory()
  {
  }

  /**
   * generates custom IDs with prefix (uses UUID).
   * 
   * @param prefix a prefix (must not be null)
   * @return the new GUID in the format "<prefix><uuid>".
   */
  @Deprecated(since = "11.2", forRemoval = true)
  public static String generateGUID(String prefix)
  {
    // The UUID string is 36 characters with dashes, upper-cased; a null prefix becomes the text
    // "null".
    return prefix + UUID.randomUUID().toString().toUpperCase();
  }
}
