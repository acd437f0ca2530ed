/*
 * Divides a value by 1000 per step through a unit's names and prints it with the name reached.
 */
package ch.veltavan.text;

/**
 * Formats a value with the largest unit that keeps it short, e.g. 123456789 ns as "123 ms".
 */
public class NumberFormatWithUnit
{
  /** Nanoseconds, scaled by 1000 up to seconds. */
  public static final Unit NANO_SECONDS = new Unit("ns", "us", "ms", "s");

  /**
   * The names of a unit and of its multiples of 1000.
   */
  public static final class Unit
  {
    private final String[] names;

    private Unit(String... names)
    {
      this.names = names;
    }
  }

  private NumberFormatWithUnit()
  {
  }

  /**
   * Divides by 1000 while the value has as many digits as given or more, as far as the unit goes;
   * the result is truncated. With 5 digits 12345 ns gives "12 us".
   */
  public static String formatValue(long value, Unit unit, int digits)
  {
    // The limit is 10 to the power digits - 1; with 4 digits 123456789 ns becomes 123456 us, then
    // 123 ms, which is below 1000, so the loop stops.
    long limit = 1;
    for (int digit = 1; digit < digits; digit++)
    {
      limit *= 10;
    }
    int pos = 0;
    // Stops at the last name, so with 4 digits 5000000000000 ns prints "5000 s"; negative values
    // never reach the limit and stay in ns.
    while (pos < unit.names.length - 1 && value >= limit)
    {
      value /= 1000;
      pos++;
    }
    return value + " " + unit.names[pos];
  }
}
