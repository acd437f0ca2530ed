/*
 * Removes thousands separators, meaning the locale's grouping character or an apostrophe, but only
 * where they sit between digits or the decimal separator. All other characters are kept. A single
 * left-to-right pass decides each separator by looking one character back and one ahead.
 */
package ch.veltavan.util.format;

import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class NumberFormatUtil
{

  /**
   * Given Value formatted using the Symbols of the given Locale will be 
   * cleaned to be comparable with respect to thousands separator.
   * 
   * e.g. 1'234.5 --> 1234.5 
   * 
   * @param formattedValue 
   * @param locale 
   * @return cleaned string
   */
  public static String stripThousandsSeparator(String formattedValue, Locale locale)
  {
    // Null, empty and whitespace-only values are returned as they are.
    if(StringUtils.isBlank(formattedValue))
    {
      return formattedValue;
    }
    StringBuilder result = new StringBuilder(formattedValue.length());
    DecimalFormatSymbols symbols = new DecimalFormatSymbols(locale);
    char decimalSeparator = symbols.getDecimalSeparator();
    char groupingSeparator = symbols.getGroupingSeparator();
 
    boolean lastCharDigit = false; // case: value did not start with a separator
    // Stops one character early because the body reads charAt(i + 1). The last character is
    // handled after the loop.
    for (int i = 0; i < formattedValue.length() - 1; i++)
    {
      char currentChar = formattedValue.charAt(i);
      // An apostrophe counts as a separator for every locale, so "1'234" is cleaned even when the
      // locale groups with another character.
      if (currentChar == groupingSeparator || currentChar == '\'')
      {
        char nextChar = formattedValue.charAt(i + 1);
        boolean nextCharDigit = Character.isDigit(nextChar) || nextChar == decimalSeparator;
        // Trace of "1'234.5": the apostrophe has '1' before it and '2' after it, so it is skipped,
        // giving "1234.5". In "'Mon'", the first quote has no digit before it and is kept.
        if (lastCharDigit && nextCharDigit)
        {
          // lastCharDigit: does not start with separator
          // nextCharDigit: not "...'nextChar', e.g. ...xyz'Mon'..."
          continue;
        }
      }
      result.append(currentChar);
      // A skipped separator does not update this flag. The digit before it still counts as the
      // previous character for the next one.
      lastCharDigit = Character.isDigit(currentChar) || currentChar == decimalSeparator;
    }
    // last char is always taken as is
    result.append(formattedValue.charAt(formattedValue.length() - 1));
    return result.toString();
  }

}
