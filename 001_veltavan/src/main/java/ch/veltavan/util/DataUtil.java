/*
 * Normalizes the line separators of a text.
 */
package ch.veltavan.util;

public class DataUtil
{
  private DataUtil()
  {
  }

  /**
   * @return the text with each CRLF and each lone CR turned into LF
   */
  public static String unifyLineSeparators(String text)
  {
    // The final replace turns any CR still left after crTolf into LF.
    return StringUtil.crTolf(text).replace('\r', '\n');
  }
}
