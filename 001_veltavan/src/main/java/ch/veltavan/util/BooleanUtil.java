package ch.veltavan.util;

import org.apache.commons.lang3.StringUtils;

/**
 * Utility to handle boolean values.
 */
public class BooleanUtil
{

  /**
   * Checks if the parameter <booleanValueCandidate> is a valid boolean
   * value (boolean thats results from toString of boolean literals).
   * Valid boolean values are "TRUE" and "FALSE" in any case variant.
   * Leading and trailing whitespaces are ignored.
   * 
   * @param booleanValueCandidate (trim gets called on it).
   * @return true only if parameter consists entirely of valid boolean value.
   */
  public static boolean isBooleanValue(String booleanValueCandidate)
  {
    // null, empty and whitespace-only input return false before trim is called.
    if (StringUtils.isBlank(booleanValueCandidate))
    {
      return false;
    }
    booleanValueCandidate = booleanValueCandidate.trim(); 
    // Only "true" and "false" match, in any case; "1" or "yes" give false.
    if (Boolean.TRUE.toString().equalsIgnoreCase(booleanValueCandidate)
        || Boolean.FALSE.toString().equalsIgnoreCase(booleanValueCandidate))
    {
      return true;
    }
    return false;
  }
  

}
