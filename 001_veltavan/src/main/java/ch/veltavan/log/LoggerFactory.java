/*
 * Log4j logger factory that creates ch.veltavan.log.Logger instances and runs the one-time log4j
 * configuration, returning the queued initialization events for the caller to log. Static flags
 * can switch configuration off or stop events from being queued.
 */
package ch.veltavan.log;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Level;

public class LoggerFactory implements org.apache.log4j.spi.LoggerFactory
{
  /**
   * When true, configure leaves log4j untouched, returns an empty list, and usesDefaultConfig
   * stays false.
   */
  public static boolean skipLog4jBinding = false;
  public static boolean verboseLoggerInitialization = true;

  private boolean defaultConfigLoaded = false;
  
  public List<LogInitEvent> configure()
  {
    if (!skipLog4jBinding)
    {
      try
      {
        defaultConfigLoaded = Log4jConfig.load();
        // The result is Log4jConfig's shared static list, not a copy.
        return Log4jConfig.INIT_EVENTS;
      }
      catch (Throwable th)
      {
        // Any Throwable, errors included, becomes a single ERROR event instead of propagating.
        return Arrays.asList(new LogInitEvent(Level.ERROR, "Log4j: Could not configure", th));
      }
    }
    else
    {
      return Collections.emptyList();
    }
  }
  
  public boolean usesDefaultConfig()
  {
    return defaultConfigLoaded;
  }
  
  /**
   * log4j calls this for each new name, so loggers created through this factory are
   * ch.veltavan.log.Logger.
   */
  public org.apache.log4j.Logger makeNewLoggerInstance(String name)
  {
    return new Logger(name);
  }
  
  public static class LogInitEvent
  {
    public final Level severity;
    public final String message;
    public final Throwable throwable;

    public LogInitEvent(Level severity, String message, Throwable throwable)
    {
      this.severity = severity;
      this.message = message;
      this.throwable = throwable;
    }
    
    @Override
    public String toString()
    {
      return severity+":"+message;
    }
  }
}
