/*
 * Maps the Calendar DAY_OF_WEEK numbers 1 to 7 onto enum constants and gives each one a full or
 * short, English or localized name. The constants are declared in Calendar order, SUNDAY=1 through
 * SATURDAY=7, so a constant's ordinal equals its calendar value minus one. getWeekday(int) depends
 * on that order. The Date and Calendar overloads read DAY_OF_WEEK and pass it to the int lookup,
 * and a null argument in either one means the current moment. The name methods index
 * DateFormatSymbols arrays directly by the stored calendar value.
 */
package ch.veltavan.util.date;

import ch.veltavan.api.PublicAPI;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * This enumeration represents the weekday.
 * 
 * <p>
 * The <code>Calendar</code> class defines the integer (1-7) weekday constants SUNDAY, MONDAY,
 * etc. This enumeration class uses these weekday constants as enum values and extends these constants by
 * English string values for names, e.g. "Sunday", "Monday", etc., and its short names ("Sun", "Mon", etc.). It also
 * provides functions to get the weekday for a specified date or weekday value.
 * </p>
 */
@PublicAPI
public enum Weekday
{
  /**
   * The current language's Sunday.
   */
  @PublicAPI
  SUNDAY(java.util.Calendar.SUNDAY),
  /**
   * The current language's Monday.
   */
  @PublicAPI
  MONDAY(java.util.Calendar.MONDAY),
  /**
   * The current language's Tuesday.
   */
  @PublicAPI
  TUESDAY(java.util.Calendar.TUESDAY),
  /**
   * The current language's Wednesday.
   */
  @PublicAPI
  WEDNESDAY(java.util.Calendar.WEDNESDAY),
  /**
   * The current language's Thursday.
   */
  @PublicAPI
  THURSDAY(java.util.Calendar.THURSDAY),
  /**
   * The current language's Friday.
   */
  @PublicAPI
  FRIDAY(java.util.Calendar.FRIDAY),
  /**
   * The current language's Saturday.
   */
  @PublicAPI
  SATURDAY(java.util.Calendar.SATURDAY);

  /**
   * Holds the Calendar constant, in the range 1 to 7. It is used directly as an index into the
   * DateFormatSymbols weekday arrays and is returned by getCalendarValue.
   */
  private int fCalendarWeekdayValue;

  private Weekday(int calendarWeekday)
  {
    fCalendarWeekdayValue = calendarWeekday;
  }

  /**
   * Returns the english weekday name of the weekday enum object.
   * 
   * @return the english weekday name of the weekday enum object
   * 
   * @see #getShortName()
   */
  @PublicAPI
  public String getName()
  {
    // Always English, whatever the default locale, so MONDAY gives "Monday".
    return getLocalizedName(Locale.ENGLISH);
  }

  /**
   * Returns the english weekday short name of the weekday enum object. A trailing '.'
   * is removed from the short name.
   * 
   * @return the english weekday short name of the weekday enum object
   * 
   * @see #getName()
   */
  @PublicAPI
  public String getShortName()
  {
    // Goes through the same dot removal as getShortLocalizedName, with the English locale fixed.
    return getShortLocalizedName(Locale.ENGLISH);
  }

  /**
   * Returns the localized weekday name of the weekday enum object.
   * 
   * @param locale the locale to get the weekday name, or null to use the default locale
   * @return the localized weekday name of the weekday enum object
   * 
   * @see #getShortLocalizedName(Locale)
   */
  @PublicAPI
  public String getLocalizedName(Locale locale)
  {
    if (locale == null)
    {
      locale = Locale.getDefault();
    }
    // A new DateFormatSymbols is built on every call, and nothing is cached. getWeekdays returns
    // eight entries with an unused slot 0, so the calendar value 1 to 7 indexes it without any
    // offset.
    DateFormatSymbols dateFormatSymbols = new DateFormatSymbols(locale);
    return dateFormatSymbols.getWeekdays()[fCalendarWeekdayValue];
  }

  /**
   * Returns the localized weekday short name of the weekday enum object. The short name is formatted in the locale
   * specific pattern, without a trailing '.'.
   * 
   * @param locale the locale to get the weekday name, or null to use the default locale
   * @return the localized weekday short name of the weekday enum object
   * 
   * @see #getLocalizedName(Locale)
   */
  @PublicAPI
  public String getShortLocalizedName(Locale locale)
  {
    if (locale == null)
    {
      locale = Locale.getDefault();
    }
    // removeEnd strips exactly one trailing dot and leaves names without one untouched, so a short
    // name such as "Mo." becomes "Mo".
    DateFormatSymbols dateFormatSymbols = new DateFormatSymbols(locale);
    // do not use '.' in the weekday short name
    return StringUtils.removeEnd(dateFormatSymbols.getShortWeekdays()[fCalendarWeekdayValue], ".");
  }

  /**
   * Returns the calendar weekday value of the weekday enum object.
   * 
   * @return the calendar weekday value of the weekday enum object
   */
  @PublicAPI
  public int getCalendarValue()
  {
    return fCalendarWeekdayValue;
  }

  /**
   * Returns the weekday enum value for a specified date. The weekday enum value is calculated
   * based on the default calendar.
   * 
   * @param date the date to get the weekday enum value. Current date, if null
   * @return the weekday enum value for the specified date
   * 
   * @see Calendar#get(int)
   */
  @PublicAPI
  public static Weekday getWeekday(Date date)
  {
    if (date == null)
    {
      return getCurrentWeekday();
    }
    // Calendar.getInstance uses the default time zone, so one Date can fall on different weekdays
    // depending on the JVM's zone setting.
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(date);
    return getWeekday(calendar);
  }

  /**
   * Returns the weekday enum value for a specified calendar.
   * 
   * @param calendar the calendar to indicate the date to get the weekday enum value. Uses current date, if null
   * @return the weekday enum value for the specified calendar
   * 
   * @see Calendar#get(int)
   */
  @PublicAPI
  public static Weekday getWeekday(Calendar calendar)
  {
    if (calendar == null)
    {
      // With no calendar given, the current date and time in the default time zone decide the
      // weekday.
      calendar = Calendar.getInstance();
    }
    // DAY_OF_WEEK is always 1 to 7, so this overload never returns null.
    return getWeekday(calendar.get(Calendar.DAY_OF_WEEK));
  }

  /**
   * Returns the weekday enum value for the current date.
   * 
   * @return the weekday enum value for the current date
   * 
   * @see #getWeekday(Date)
   * @see #getWeekday(Calendar)
   */
  @PublicAPI
  public static Weekday getCurrentWeekday()
  {
    // Matches getWeekday(null) and getWeekday((Calendar) null), both of which also use
    // Calendar.getInstance.
    return getWeekday(Calendar.getInstance());
  }

  /**
   * Returns the weekday enum value based on the weekday value of a Java calendar.
   * 
   * @param calendarWeekdayValue the java calendar weekday value
   * @return the weekday enum value or null if a wrong calendar weekday value is specified
   */
  @PublicAPI
  public static Weekday getWeekday(int calendarWeekdayValue)
  {
    Weekday weekday;
    Weekday[] weekdays;
    
    weekday = null;
    // Shifts to a zero-based index. For example, 2 (MONDAY) becomes 1, and values()[1] is MONDAY.
    // Input 0 becomes -1 and input 8 becomes 7, both outside 0 to 6, so the result stays null.
    calendarWeekdayValue--;
    // values() returns a new copy of the constants on each call, so each lookup allocates a small
    // array.
    weekdays = values();
    if (calendarWeekdayValue >= 0 && calendarWeekdayValue < weekdays.length)
    {
      weekday = weekdays[calendarWeekdayValue];
    }
    return weekday;
  }
}
