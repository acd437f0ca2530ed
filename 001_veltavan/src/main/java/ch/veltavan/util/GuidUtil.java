/*
 * Random identifiers in text form, used for the ids of IvyException.
 */
package ch.veltavan.util;

import java.util.UUID;

public class GuidUtil
{
  private GuidUtil()
  {
  }

  /**
   * @return a new random UUID as text
   */
  public static String generateID()
  {
    return UUID.randomUUID().toString();
  }
}
