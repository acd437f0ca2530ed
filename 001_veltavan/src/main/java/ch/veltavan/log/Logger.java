package ch.veltavan.log;

import ch.veltavan.api.IvyScriptVisibility;
import ch.veltavan.api.PublicAPI;
import ch.veltavan.log.internal.JULToSLF4JBridge;
import ch.veltavan.util.ExceptionUtil;
import ch.veltavan.util.callable.ThreadContextClassLoaderContext;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.xml.parsers.FactoryConfigurationError;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Priority;

@PublicAPI
public class Logger extends org.apache.log4j.Logger implements ILogger
{
  static String FQCN = Logger.class.getName() + ".";

  private final static LoggerFactory ivyLoggerFactory = new LoggerFactory();
  
  /**
   * Configuration runs once, when this class is loaded, before any logger is handed out.
   */
  static 
  {
    initLoggingSetup();
  }
  
  private static void initLoggingSetup() throws FactoryConfigurationError
  {
    ThreadContextClassLoaderContext context = new ThreadContextClassLoaderContext(Logger.class); 
    // Configuration runs inside a ThreadContextClassLoaderContext built for Logger.class, not with
    // the caller's context loader.
    context.runInContext(Logger::initLoggingSetupInContext);
  }
  
  private static void initLoggingSetupInContext()
  {
    // The returned events were collected before any appender existed, so they are replayed below.
    List<LoggerFactory.LogInitEvent> initLogs = ivyLoggerFactory.configure();
    if (ivyLoggerFactory.usesDefaultConfig())
    {
      // Use the log4j defaults, but only log errors of the Apache CXF bus spring implementation.
      getLogger("org.apache.cxf.bus.spring").setLevel(Level.ERROR);
    }
    // Called after log4j is configured, so bridged java.util.logging output reaches the configured
    // appenders.
    handleJavaUtilLogging();
    
    for (LoggerFactory.LogInitEvent event : initLogs)
    {
      getLogger(LoggerFactory.class).log(event.severity, event.message, event.throwable);
      // ERROR and higher also go to stderr, because the configuration may have failed and log4j
      // may not print them.
      if (event.severity.isGreaterOrEqual(Level.ERROR))
      {
        System.err.println(event.message);
        if (event.throwable != null)
        {
          event.throwable.printStackTrace();
        }
      }
    }
    
    
  }
  
  private static void handleJavaUtilLogging()
  {
    try
    {
      // Checks for the bridge class first, so the install is only attempted when the bridge is on
      // the classpath.
      Class.forName("org.slf4j.bridge.SLF4JBridgeHandler");
      JULToSLF4JBridge.install();
    }
    catch (ClassNotFoundException ex)
    {
      // slf4j-jul bridge not available
    }
  }

  /**
   * Makes sure the logging is set up. This method is useful before any logging has been done and any logging 
   * configuration may have been tampered with.
   */
  public static void ensureInitialized()
  {
    // automatically initialized.
  }

  public Logger(final String name)
  {
    super(name);
  }

  /**
   * Get Logger with the specific Ivy Logger Factory
   * 
   * @param name of the package / class / source
   * @return logger
   */
  public static Logger getLogger(String name)
  {
    // log4j keeps one logger per name. If a logger of this name was made earlier by another
    // factory, it is returned and the cast below fails.
    org.apache.log4j.Logger rawLogger = org.apache.log4j.Logger.getLogger(name, ivyLoggerFactory);
    Logger ivyLogger = null;
    if (rawLogger instanceof Logger)
    {
      ivyLogger = (Logger) rawLogger;
    }
    else
    {
      throw new RuntimeException("Ivy Logger could not be created for category: "+name);
    }
    return ivyLogger;
  }
  
  /**
   * All loggers currently registered at the log4j LogManager
   * 
   * @return loggers
   */
  public static List<org.apache.log4j.Logger> getRegisteredLoggers()
  {
    @SuppressWarnings("unchecked")
    Enumeration<org.apache.log4j.Logger> loggers = LogManager.getCurrentLoggers();
    List<org.apache.log4j.Logger> list = new ArrayList<>();
    while (loggers.hasMoreElements())
    {
      list.add(loggers.nextElement());
    }
    return list;
  }
  
  
  /**
   * Names of all loggers currently registered at the log4j LogManager
   */
  public static List<String> getRegisteredCategories()
  {
    List<String> list = new ArrayList<>();
    for (org.apache.log4j.Logger logger : getRegisteredLoggers())
    {
      list.add(logger.getName());
    }
    return list;
  }
  
  public static Logger getLogger(@SuppressWarnings("rawtypes") Class aClass)
  {
    return getLogger(aClass.getName());
  }
  
  public static Logger getClassLogger(Class<?> aClass)
  {
    return getLogger(aClass.getName());
  }

  public static Logger getPackageLogger(Class<?> aClass)
  {
    return getLogger(aClass.getPackage().getName());
  }
  
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  @Override
  public void log(Priority level, String formatedMessage, Object... args)
  {
    // The level is checked before formatting, so disabled levels cost no MessageFormat work.
    if (isEnabledFor(level))
    {
      String msg = AdvancedMessage.format(formatedMessage, args);
      super.log(level, msg);
    }
  }

  @PublicAPI(IvyScriptVisibility.ADVANCED)
  @Override
  public void log(Priority level, String formatedMessage, Throwable throwable, Object... args)
  {
    if (isEnabledFor(level))
    {
      String msg = AdvancedMessage.format(formatedMessage, args);
      super.log(level, msg, throwable);
    }
  }

  @PublicAPI(IvyScriptVisibility.NOVICE)
  @Override
  public void info(String formatedMessage, Object... args)
  {
    log(Level.INFO, formatedMessage, args);
  }

  @PublicAPI(IvyScriptVisibility.ADVANCED)
  @Override
  public void info(String formatedMessage, Throwable throwable, Object... args)
  {
    log(Level.INFO, formatedMessage, throwable, args);
  }

  @PublicAPI(IvyScriptVisibility.NOVICE)
  @Override
  public void warn(String formatedMessage, Object... args)
  {
    log(Level.WARN, formatedMessage, args);
  }

  @PublicAPI(IvyScriptVisibility.ADVANCED)
  @Override
  public void warn(String formatedMessage, Throwable throwable, Object... args)
  {
    log(Level.WARN, formatedMessage, throwable, args);
  }

  @PublicAPI(IvyScriptVisibility.NOVICE)
  @Override
  public void error(String formatedMessage, Object... args)
  {
    log(Level.ERROR, formatedMessage, args);
  }

  @PublicAPI(IvyScriptVisibility.ADVANCED)
  @Override
  public void error(String formatedMessage, Throwable throwable, Object... args)
  {
    log(Level.ERROR, formatedMessage, throwable, args);
  }

  @PublicAPI(IvyScriptVisibility.ADVANCED)
  @Override
  public void fatal(String formatedMessage, Object... args)
  {
    log(Level.FATAL, formatedMessage, args);
  }

  @PublicAPI(IvyScriptVisibility.ADVANCED)
  @Override
  public void fatal(String formatedMessage, Throwable throwable, Object... args)
  {
    log(Level.FATAL, formatedMessage, throwable, args);
  }

  @PublicAPI(IvyScriptVisibility.NOVICE)
  @Override
  public void debug(String formatedMessage, Object... args)
  {
    log(Level.DEBUG, formatedMessage, args);
  }

  @PublicAPI(IvyScriptVisibility.ADVANCED)
  @Override
  public void debug(String formatedMessage, Throwable throwable, Object... args)
  {
    log(Level.DEBUG, formatedMessage, throwable, args);
  }

  @Override
  public String toString()
  {
    return getName();
  }
  
  /**
   * Logs a throwable with all its messages and its stack trace; other messages are logged as they are.
   */
  @Override
  @PublicAPI(IvyScriptVisibility.NOVICE)
  public void error(Object message)
  {
    // For a Throwable, the message becomes the text from ExceptionUtil.getAllMessages, and the
    // stack trace is logged as well.
    if (message instanceof Throwable)
    {
      Throwable t = (Throwable)message;
      super.error(ExceptionUtil.getAllMessages(t), t);
    }
    else
    {
      super.error(message);
    }
  }

  /**
   * Logs a throwable with all its messages and its stack trace; other messages are logged as they are.
   */
  @Override
  @PublicAPI(IvyScriptVisibility.NOVICE)
  public void warn(Object message)
  {
    if (message instanceof Throwable)
    {
      Throwable t = (Throwable)message;
      super.warn(ExceptionUtil.getAllMessages(t), t);
    }
    else
    {
      super.warn(message);
    }
  }

  /**
   * Logs a throwable with all its messages and its stack trace; other messages are logged as they are.
   */
  @Override
  @PublicAPI(IvyScriptVisibility.NOVICE)
  public void info(Object message)
  {
    if (message instanceof Throwable)
    {
      Throwable t = (Throwable)message;
      super.info(ExceptionUtil.getAllMessages(t), t);
    }
    else
    {
      super.info(message);
    }
  }

  /**
   * Writes current execution stack to the debug log.
   * 
   * @param nofStackFrames the maximum number of stack frames to write
   * @param indent number of spaces to indent each line
   */   
  public void logCurrentExecutionStack(int nofStackFrames, int indent)
  {
    if (isDebugEnabled())
    {
      Throwable t = new Exception().fillInStackTrace();      
      StackTraceElement[] stackTrace = t.getStackTrace();
      // Frame 0 is this method. Since frames are counted from 1, at most nofStackFrames - 1 lines
      // are written. For example, 5 writes frames 1 to 4.
      int frameNumber=1; // therefore skip frame of this object itself...
      // leftPad of an empty string gives exactly indent spaces.
      debug(StringUtils.leftPad("", indent) + "Current execution stack:");
      while ((frameNumber< nofStackFrames) && (frameNumber<stackTrace.length))
      {
        debug(StringUtils.leftPad("", indent) + "   " + stackTrace[frameNumber]);
        frameNumber++;
      }    
    }
  }  

  
}
