/*
 * Static shortcuts onto IvyLog4jLayout: format renders one event with a fresh layout in its
 * default settings, and formatThrowableInformation hands the caller's builder and options straight
 * to the layout's static method.
 */
package ch.veltavan.log;

import ch.veltavan.log.layout.IvyLog4jLayout;

import java.util.List;

import org.apache.log4j.spi.LoggingEvent;

public class IvyLog4jLayoutFormat
{
  public static String format(LoggingEvent event)
  {
    return new IvyLog4jLayout().format(event);
  }
  
  public static void formatThrowableInformation(StringBuilder logBuilder, LoggingEvent event,
          boolean contextPrinting, String linePrefix, boolean logDetails,
          List<String> namesOfThreadLocalsToPrintList)
  {
    IvyLog4jLayout.formatThrowableInformation(logBuilder, event, contextPrinting, linePrefix, logDetails, namesOfThreadLocalsToPrintList);
  }
}
