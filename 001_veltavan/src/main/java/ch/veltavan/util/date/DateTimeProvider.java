/*
 * Supplies the current system time as a new Date on each call.
 */
package ch.veltavan.util.date;

import java.util.Date;

public class DateTimeProvider implements IDateTimeProvider
{
   public Date getCurrentDateTime()
   {
      return new Date();
   }

}
