/*
 * Creates time measurements that report through a named logger. Each logger is cached in a
 * concurrent map so repeated names reuse it, and enablement follows that logger's debug level.
 */
package ch.veltavan.measure;

import ch.veltavan.log.Logger;
import ch.veltavan.measure.internal.TimeMeasurement;

import java.util.concurrent.ConcurrentHashMap;

public class TimeMeasurementFactory
{
  private static ConcurrentHashMap<String, Logger> timeMeasurementLoggers = new ConcurrentHashMap<String, Logger>();

  public static boolean isEnabled(String name)
  {
    return getLogger(name).isDebugEnabled(); 
  }
  
  public static ITimeMeasurement createAndStartTimeMeasurement(String name)
  {
    return new TimeMeasurement(getLogger(name));
  }
  private static final Logger getLogger(String name)
  {
    Logger logger = timeMeasurementLoggers.get(name);
    if (logger == null)
    {
      logger = Logger.getLogger(name);
      // If two threads race, putIfAbsent keeps the first stored logger, but this call still
      // returns its own lookup.
      timeMeasurementLoggers.putIfAbsent(name, logger);
    }
    return logger;
  }
}
