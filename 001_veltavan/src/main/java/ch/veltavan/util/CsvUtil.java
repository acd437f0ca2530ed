/*
 * Quotes a single CSV field only when needed; a comma does not trigger quoting, since ';'
 * separates the fields.
 */
package ch.veltavan.util;

/**
 * Helps writing CSV files whose fields are separated by ';'.
 */
public class CsvUtil
{
  private CsvUtil()
  {
  }

  /**
   * @param value the value of one field
   * @return the value, quoted with inner quotes doubled if it holds ';', '"', CR or LF
   */
  public static String convertToCSVString(String value)
  {
    // Plain text such as abc comes back unchanged; a null value fails here.
    if (value.indexOf(';') < 0 && value.indexOf('"') < 0 && value.indexOf('\r') < 0 && value.indexOf('\n') < 0)
    {
      return value;
    }
    return '"' + StringUtil.doubleChar(value, '"') + '"';
  }
}
