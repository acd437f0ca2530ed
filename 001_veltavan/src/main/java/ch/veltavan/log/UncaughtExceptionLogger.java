/*
 * Registers one listener with the shared uncaught-exception publisher so that exceptions it
 * reports are written to a logger at a chosen level. The static install methods create the single
 * instance and register it, and uninstall deregisters it and clears the static field so that
 * install can run again.
 */
package ch.veltavan.log;

import ch.veltavan.util.UncaughtExceptionListener;
import ch.veltavan.util.UncaughtExceptionPublisher;

import org.apache.log4j.Level;

/**
 * Logs exceptions that terminate a thread.
 */
public class UncaughtExceptionLogger implements UncaughtExceptionListener
{
  private Logger logger;
  private Level level;

  public static void installUncaughtExceptionLogger()
  {
    installUncaughtExceptionLogger(Logger.getLogger("ch.veltavan"), Level.FATAL);
  }

  public static void installUncaughtExceptionLogger(Logger logger)
  {
    assert logger != null : "Parameter logger must not be null";
    installUncaughtExceptionLogger(logger, Level.FATAL);
  }

  /**
   * Synchronized on the class so that install and uninstall never interleave while reading or
   * writing the shared static field.
   */
  public synchronized static void installUncaughtExceptionLogger(Logger logger, Level level)
  {
    assert logger != null : "Parameter logger must not be null";
    assert level != null : "Parameter level must not be null";
    // Only checked when assertions are enabled.
    assert uncaughtExceptionLogger == null : "There is already a uncaught exception logger installed";

    uncaughtExceptionLogger = new UncaughtExceptionLogger(logger, level);
    UncaughtExceptionPublisher.getUncaughtExceptionPublisher().addUncaughtExceptionListener(uncaughtExceptionLogger);
  }

  public synchronized static void uninstallUncaughtExceptionLogger()
  {
    if (uncaughtExceptionLogger != null)
    {
      UncaughtExceptionPublisher.getUncaughtExceptionPublisher().
        removeUncaughtExceptionListener(uncaughtExceptionLogger);
      uncaughtExceptionLogger = null;
    }
  }
  
  private UncaughtExceptionLogger(Logger _logger, Level _level)
  {
    logger = _logger;
    level = _level;
  }
  
  @Override
  public void uncaughtException(Thread thread, Throwable uncaughtException)
  {
    // Failed assert statements get their own message text, and the thread is passed as the {0}
    // argument.
    if (uncaughtException instanceof AssertionError)
    {
      logger.log(level,
               "Assertion failed in thread {0}",
               uncaughtException, thread);
    }
    else
    {
      logger.log(level,
               "Uncaught exception in thread {0}",
               uncaughtException, thread);
    }
  }
  
  private static UncaughtExceptionLogger uncaughtExceptionLogger;

  public static void main(String[] args) throws Exception
  {
    installUncaughtExceptionLogger();
    // With -ea this assert fails, so the AssertionError branch runs. Without it, the exception
    // below is thrown instead.
    assert "blah".equals("test");
    
    throw new Exception("Test");
  }
}
