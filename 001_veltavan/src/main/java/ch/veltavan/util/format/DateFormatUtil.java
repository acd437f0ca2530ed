/*
 * Builds date and time pattern strings from the JRE's locale defaults and converts
 * SimpleDateFormat patterns to jQuery UI datepicker patterns. splitFormatPattern does the core
 * work: it cuts a pattern into runs of one repeated character and quoted literal segments. The
 * converters then replace or rewrite whole tokens from that list. Time patterns are switched to
 * 24-hour form and lose their AM/PM marker through two regular expressions.
 */
package ch.veltavan.util.format;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang3.ArrayUtils;

public class DateFormatUtil
{

  /**
   * Keys are whole tokens from splitFormatPattern. Tokens with no entry, such as "dd", separators
   * or quoted literals, are copied through unchanged. The map is filled once in the static block
   * below.
   */
  private static Map<String, String> javaToJQueryPattern = new HashMap<>();

  /**
   * The lookahead keeps an 'h' that is directly followed by a quote. For example, "h:mm a" becomes
   * "H:mm a".
   */
  private static final Pattern HOURS_PATTERN = Pattern.compile("h(?!')");
  /**
   * Matches the marker letter 'a' together with at most one blank or dot on each side, so a
   * separator next to the marker is removed along with it.
   */
  private static final Pattern AM_PM_MARKER_PATTERN = Pattern.compile("([\\s\\.])?(a)([\\s\\.])?");

  static
  {
    /* date */
    // year
    javaToJQueryPattern.put("yy", "y");
    javaToJQueryPattern.put("yyy", "y");
    // A four-letter Java year maps to jQuery's four-digit year "yy", and two or three letters map
    // to the two-digit "y".
    javaToJQueryPattern.put("yyyy", "yy");
    // month
    javaToJQueryPattern.put("M", "m");
    javaToJQueryPattern.put("MM", "mm");
    javaToJQueryPattern.put("MMM", "M");
    javaToJQueryPattern.put("MMMM", "MM");
    // day of year
    javaToJQueryPattern.put("D", "o");
    javaToJQueryPattern.put("DD", "oo");
    javaToJQueryPattern.put("DDD", "oo");
    // day of week
    javaToJQueryPattern.put("E", "D");
    javaToJQueryPattern.put("EE", "D");
    javaToJQueryPattern.put("EEE", "D");
    javaToJQueryPattern.put("EEEE", "DD");
  }

  /**
   * Coverts a standard Java date format pattern into a JQuery date format
   * pattern, as used by the Java script library http://jqueryui.com.
   * <p>
   * @param javaDateFormatPattern must not be null
   * @return the resulting pattern
   */
  public static String toJQueryDateFormatPattern(String javaDateFormatPattern)
  {
    // Tokens not in the map, such as "yyyyy" or "MMMMM", are copied unchanged.
    StringBuilder builder = new StringBuilder(javaDateFormatPattern.length());
    String[] tokens = splitFormatPattern(javaDateFormatPattern);
    for (String token : tokens)
    {
      // Example: "dd.MM.yyyy" splits into "dd", ".", "MM", ".", "yyyy". "MM" maps to "mm" and
      // "yyyy" to "yy", giving "dd.mm.yy".
      String jQueryToken = javaToJQueryPattern.get(token);
      if (jQueryToken == null)
        builder.append(token);
      else
        builder.append(jQueryToken);
    }
    return builder.toString();
  }

  /**
   * Replaces every year pattern segment (e.g. <code>yy</code>) by a four
   * digit year pattern (<code>yyyy</code>).
   * <p>
   * @param javaDateFormatPattern must not be null
   * @return the resulting pattern
   */
  protected static String to4YearDigit(String javaDateFormatPattern)
  {
    String[] tokens = splitFormatPattern(javaDateFormatPattern);
    StringBuilder builder = new StringBuilder(javaDateFormatPattern.length());
    for (String token : tokens)
    {
      // Any run of y of any length becomes "yyyy", so "M/d/yy" becomes "M/d/yyyy". Quoted literals
      // start with a quote, so they are never rewritten here.
      if (token.startsWith("y"))
        builder.append("yyyy");
      else
        builder.append(token);
    }
    return builder.toString();
  }

  /**
   * Splits a simple date/time format into its segments, e.g. fixed characters
   * and pattern characters. Single quoted literal text is kept together in one
   * segment.
   * <p>
   * @param formatPattern
   * @return splitted format, empty array in case of EMPTY formatPattern
   */
  static String[] splitFormatPattern(String formatPattern)
  {
    // Null is treated like empty. Past this check, c[0] exists.
    if (formatPattern == null || formatPattern.length() == 0)
    {
      return ArrayUtils.EMPTY_STRING_ARRAY;
    }

    char[] c = formatPattern.toCharArray();
    List<String> list = new ArrayList<String>();
    int tokenStart = 0;
    // currentType is the character of the run being collected. A different character ends the run.
    char currentType = c[tokenStart];
    boolean literalText = false;
    for (int pos = tokenStart; pos < c.length; pos++)
    {
      boolean doSplit = false;
      char type = c[pos];
      // A quote always cuts off the run before it. It then either opens a literal or, if one is
      // open, closes it. The quotes stay inside the literal token.
      if (type == '\'')
      {
        /*
         * exclude first character from in case of leading ', so that an empty
         * segment is not added up at beginning --> e.g. can occur in AM/PM
         * patterns like "hh':'mm a"
         */
        doSplit = pos > tokenStart;
        // Trace of "hh':'mm a": the quote at index 2 cuts off "hh" and opens a literal. The quote
        // at index 4 closes it and emits "':'". Then "mm", " " and "a" follow. A doubled quote ''
        // becomes one token in the same way.
        if (literalText)
        {
          // the closing quote ends the literal segment and stays in it
          list.add(new String(c, tokenStart, pos + 1 - tokenStart));
          tokenStart = pos + 1;
          // If the closing quote was the last character, tokenStart equals the length. The quote
          // is then reused only to keep currentType set, and the final add below is skipped.
          currentType = tokenStart < c.length ? c[tokenStart] : type;
          literalText = false;
          continue;
        }
        literalText = true;
      }
      // Inside an open literal, characters are collected without splitting until the closing
      // quote. An unclosed literal runs to the end of the pattern.
      if (doSplit || (!literalText))
      {
        if (doSplit || type != currentType)
        {
          list.add(new String(c, tokenStart, pos - tokenStart));
          tokenStart = pos;
          currentType = type;
        }
      }
    }
    // Emits the last run. Nothing is left when the pattern ended with a closing quote that was
    // already emitted.
    if (c.length - tokenStart > 0)
      list.add(new String(c, tokenStart, c.length - tokenStart));

    return list.toArray(new String[list.size()]);
  }

  /**
   * Return the short default date format pattern as defined for the given
   * locale in the Java Runtime Environment, with a four digit year.
   * <p>
   * @param locale the <code>Locale</code> to be used. If <code>null</code> the
   * current default locale will be used.
   * @return the locale specific default date format pattern, e.g.
   * <code>dd.MM.yyyy</code> for German Locale (de)
   * @see DateFormat#getDateInstance(int, java.util.Locale)
   */
  public static String getDefaultDateFormatPattern(Locale locale)
  {
    if (locale == null)
      locale = Locale.getDefault();
    // The cast depends on DateFormat.getDateInstance returning a SimpleDateFormat. Any other
    // subclass would cause a ClassCastException.
    SimpleDateFormat ivyDateFormat = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, locale);
    // For example, a short pattern "dd.MM.yy" becomes "dd.MM.yyyy".
    return to4YearDigit(ivyDateFormat.toPattern());
  }

  /**
   * Return the default date time format pattern as defined for the given locale
   * in the Java Runtime Environment.
   * <p>
   * Returns the locale specific default pattern of the form
   * <code>dd.MM.yyyy HH:mm:ss</code>. The time part uses the 24-hours format
   * and an AM/PM marker is removed.
   * <p>
   * Note:<br / >
   * The date-time pattern always contains a 4-digit year.
   * <p>
   * @param locale the <code>Locale</code> to be used. If <code>null</code> the
   * current default locale will be used.
   * @return the default date time format pattern
   */
  public static String getDefaultDateTimeFormatPattern(Locale locale)
  {
    if (locale == null)
    {
      locale = Locale.getDefault();
    }
    SimpleDateFormat dateFormat = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, locale);
    SimpleDateFormat timeFormat = (SimpleDateFormat) DateFormat.getTimeInstance(DateFormat.MEDIUM, locale);

    // Example: "M/d/yy" joined with "h:mm:ss a" gives "M/d/yy h:mm:ss a". The year step makes
    // "M/d/yyyy h:mm:ss a" and the hour step "M/d/yyyy H:mm:ss a". The marker " a" is replaced by
    // a blank and trimmed away, leaving "M/d/yyyy H:mm:ss".
    return toDefaultTimeFormatPattern(to4YearDigit(dateFormat.toPattern() + " " + timeFormat.toPattern()));
  }

  /**
   * Return the medium default time format pattern as defined for the given
   * locale in the Java Runtime Environment.
   * <p>
   * Returns the locale specific default pattern of the form <code>HH:mm:ss</code>. The 24-hours format is used and
   * an AM/PM marker is removed.
   * <p>
   * @param locale the <code>Locale</code> to be used. If <code>null</code> the current default locale will be used.
   * @return the default time format pattern
   */
  public static String getDefaultTimeFormatPattern(Locale locale)
  {
    if (locale == null)
      locale = Locale.getDefault();
    SimpleDateFormat format = (SimpleDateFormat) DateFormat.getTimeInstance(DateFormat.MEDIUM, locale);
    // Only the hour letters and the marker change. The rest of the locale's medium pattern is kept
    // as the JRE supplies it.
    return toDefaultTimeFormatPattern(format.toPattern());
  }

  /**
   * Changes the given time format pattern to the 24-hours format and removes
   * the AM/PM marker, as used by {@link DateFormatUtil#getDefaultTimeFormatPattern}.
   * 
   * @param pattern
   * @return the converted time format pattern
   */
  protected static String toDefaultTimeFormatPattern(String pattern)
  {
    // Every lowercase 'h' not followed by a quote becomes 'H', so "hh:mm:ss a" becomes "HH:mm:ss
    // a".
    pattern = HOURS_PATTERN.matcher(pattern).replaceAll("H");
    // A blank takes the marker's place, so a date and a time stay apart; blanks at the ends are trimmed.
    pattern = AM_PM_MARKER_PATTERN.matcher(pattern).replaceAll(" ");
    // \h matches horizontal whitespace. This removes the blanks the marker replacement leaves at
    // either end: "a HH:mm" first becomes " HH:mm", then "HH:mm".
    return pattern.replaceAll("(^\\h*)|(\\h*$)", "");
  }
}
