/*
 * Checks integer square roots, number and date pattern helpers, Weekday lookup and naming, and the
 * IDateTimeProvider that Guice supplies. Further tests fix the square root of values near the int
 * and long limits and of negative values, the removal of AM/PM markers from date-time patterns,
 * and the handling of quoted literals in patterns.
 */
package ch.veltavan.util.format;

import ch.veltavan.util.MathUtil;
import ch.veltavan.util.date.DateTimeProvider;
import ch.veltavan.util.date.IDateTimeProvider;
import ch.veltavan.util.date.Weekday;

import com.google.inject.Guice;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.junit.Assert;
import org.junit.Test;

public class TestNumbersAndDates
{
  @Test
  public void numbersDatesAndWeekdays()
  {
    // The result is the floor of the root: 3 for both 10 and 15.
    Assert.assertEquals(3, MathUtil.sqrt(10));
    Assert.assertEquals(3L, MathUtil.sqrt(15L));
    // For US, the apostrophe counts as a thousands separator and is removed.
    Assert.assertEquals("1234.5", NumberFormatUtil.stripThousandsSeparator("1'234.5", Locale.US));
    // For Germany the '.' grouping is removed, while the decimal comma and the quoted text stay.
    Assert.assertEquals("1234,5 'Mon'", NumberFormatUtil.stripThousandsSeparator("1.234,5 'Mon'", Locale.GERMANY));
    Assert.assertEquals("dd.MM.yyyy", DateFormatUtil.getDefaultDateFormatPattern(Locale.GERMANY));
    Assert.assertEquals("H:mm:ss", DateFormatUtil.getDefaultTimeFormatPattern(Locale.US));
    // Java pattern letters become jQuery ones: EEEE→DD, MMM→M, yyyy→yy.
    Assert.assertEquals("DD, d M yy", DateFormatUtil.toJQueryDateFormatPattern("EEEE, d MMM yyyy"));

    Assert.assertEquals(Weekday.FRIDAY, Weekday.getWeekday(new GregorianCalendar(2026, Calendar.DECEMBER, 18).getTime()));
    Assert.assertEquals("Fri", Weekday.FRIDAY.getShortName());
    Assert.assertEquals("Freitag", Weekday.FRIDAY.getLocalizedName(Locale.GERMAN));
    // 8 is not a valid weekday number, so null comes back instead of an exception.
    Assert.assertNull(Weekday.getWeekday(8));
    IDateTimeProvider clock = Guice.createInjector().getInstance(IDateTimeProvider.class);
    Assert.assertTrue(clock instanceof DateTimeProvider);
    // The injected clock must be within 5 seconds of the system time.
    Assert.assertTrue(Math.abs(clock.getCurrentDateTime().getTime() - System.currentTimeMillis()) < 5000);
  }

  @Test
  public void sqrtOfLargeValues()
  {
    Assert.assertEquals(32768, MathUtil.sqrt(1 << 30));
    // 46340² = 2147395600 ≤ Integer.MAX_VALUE, while 46341² would be larger, so 46340 is the
    // floor.
    Assert.assertEquals(46340, MathUtil.sqrt(Integer.MAX_VALUE));
    Assert.assertEquals(65536L, MathUtil.sqrt(1L << 32));
    // 3037000499² just fits under Long.MAX_VALUE, and the next value would be above it.
    Assert.assertEquals(3037000499L, MathUtil.sqrt(Long.MAX_VALUE));
  }

  /**
   * The timeout fails the test if a negative input keeps the calculation from ending.
   */
  @Test(timeout = 5000)
  public void sqrtOfNegativeValuesIsZero()
  {
    Assert.assertEquals(0, MathUtil.sqrt(-4));
    Assert.assertEquals(0L, MathUtil.sqrt(-4L));
  }

  @Test
  public void amPmMarkerRemovalKeepsDateAndTimeApart()
  {
    // The AM/PM marker is removed and the hour becomes 24-hour H, with one space left between date
    // and time.
    Assert.assertEquals("yyyy/M/d H:mm:ss", DateFormatUtil.getDefaultDateTimeFormatPattern(Locale.TAIWAN));
    Assert.assertEquals("M/d/yyyy H:mm:ss", DateFormatUtil.getDefaultDateTimeFormatPattern(Locale.US));
  }

  @Test
  public void quotedLiteralDoesNotSwallowTheNextCharacter()
  {
    // The escaped quote pair stays as it is, and only yy is widened to yyyy.
    Assert.assertEquals("EEE, MMM d, ''yyyy", DateFormatUtil.to4YearDigit("EEE, MMM d, ''yy"));
    // A quoted literal is kept as one token and does not take in the following "mm".
    Assert.assertArrayEquals(new String[] {"hh", "':'", "mm", " ", "a"}, DateFormatUtil.splitFormatPattern("hh':'mm a"));
  }
}
