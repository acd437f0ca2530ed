package ch.veltavan.util;

/**
 * Math util that allows integer sqrt
 */
public class MathUtil
{
  /**
   * Integer sqrt.
   *
   * @param value the to be evaluated sqrt value
   * @return result
   */
  public static int sqrt(int value)
  {
    // Negative input ends with 0, since one runs down to 0 before the second loop starts.
    int res = 0;
    int one = 1 << 30;
    while (one > value && one != 0)
    {
      one >>= 2;
    }
    // Example: 10 starts with one at 4 and returns 3, leaving a remainder of 1 in value.
    while (one != 0)
    {
      if (value >= res + one)
      {
        value -= res + one;
        res += one << 1;
      }
      // Unsigned, since res + (one << 1) passes the sign bit for values of 2^30 and more.
      res >>>= 1;
      one >>= 2;
    }
    return res;
  }


  /**
   * Long sqrt.
   *
   * @param value the to be evaluated sqrt value
   * @return result
   */
  public static long sqrt(long value)
  {
    long res = 0;
    long one = 1L << 62;
    while (one > value && one != 0)
    {
      one >>= 2;
    }
    while (one != 0)
    {
      if (value >= res + one)
      {
        value -= res + one;
        res += one << 1;
      }
      res >>>= 1;
      one >>= 2;
    }
    return res;
  }
}
