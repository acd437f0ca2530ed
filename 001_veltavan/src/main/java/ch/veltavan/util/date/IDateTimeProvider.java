/*
 * Abstracts the clock; Guice binds it to DateTimeProvider by default.
 */
package ch.veltavan.util.date;

import com.google.inject.ImplementedBy;

import java.util.Date;

@ImplementedBy(DateTimeProvider.class)
public interface IDateTimeProvider
{
   Date getCurrentDateTime();
}
