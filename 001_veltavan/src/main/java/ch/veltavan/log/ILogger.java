/*
 * Declares the logging contract offered as public API: debug, info, warn, error and fatal entry
 * points plus level-explicit log methods, each taking a MessageFormat pattern with optional
 * arguments. The PublicAPI visibility marks split the overloads into novice ones (pattern with
 * arguments, or a plain object) and advanced ones that also take a Throwable or a log4j Priority.
 */
package ch.veltavan.log;

import ch.veltavan.api.IvyScriptVisibility;
import ch.veltavan.api.PublicAPI;

import org.apache.log4j.Priority;

/**
 * Format strings supporting {@link java.text.MessageFormat}
 */
@PublicAPI
public interface ILogger
{
  @PublicAPI(IvyScriptVisibility.NOVICE)
  void debug(String msg, Object... args);

  @PublicAPI(IvyScriptVisibility.ADVANCED)
  void debug(String msg, Throwable t, Object... args);

  /**
   * Takes any object instead of a pattern, with no format arguments.
   */
  @PublicAPI(IvyScriptVisibility.NOVICE)
  public void info(Object msg);

  @PublicAPI(IvyScriptVisibility.NOVICE)
  public void info(String formatedMessage, Object... args);

  @PublicAPI(IvyScriptVisibility.ADVANCED)
  public void info(String formatedMessage, Throwable t, Object... args);

  @PublicAPI(IvyScriptVisibility.NOVICE)
  public void warn(Object msg);

  @PublicAPI(IvyScriptVisibility.NOVICE)
  public void warn(String formatedMessage, Object... args);

  @PublicAPI(IvyScriptVisibility.ADVANCED)
  public void warn(String formatedMessage, Throwable t, Object... args);

  @PublicAPI(IvyScriptVisibility.NOVICE)
  public void error(Object msg);

  @PublicAPI(IvyScriptVisibility.NOVICE)
  public void error(String formatedMessage, Object... args);

  @PublicAPI(IvyScriptVisibility.ADVANCED)
  public void error(String formatedMessage, Throwable t, Object... args);

  @PublicAPI(IvyScriptVisibility.ADVANCED)
  public void fatal(String formatedMessage, Object... args);

  @PublicAPI(IvyScriptVisibility.ADVANCED)
  public void fatal(String formatedMessage, Throwable t, Object... args);
  
  /**
   * Lets the caller pick the level as a log4j Priority instead of through the named methods.
   */
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  public void log(Priority level, String formatedMessage, Object... args);

  @PublicAPI(IvyScriptVisibility.ADVANCED)
  public void log(Priority level, String formatedMessage, Throwable t, Object... args);
}
