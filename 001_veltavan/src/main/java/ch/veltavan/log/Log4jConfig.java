/*
 * Chooses and applies the log4j configuration. A log4jconfig.xml under the user home wins over one
 * under the working directory, and if neither exists a console appender at WARN is attached to the
 * root logger. A chosen file is read as text, its legacy layout class name is rewritten, and the
 * result goes to DOMConfigurator. Progress messages are queued in INIT_EVENTS, which load clears
 * first and LoggerFactory returns.
 */
package ch.veltavan.log;

import ch.veltavan.log.layout.IvyLog4jLayout;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.FactoryConfigurationError;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.xml.DOMConfigurator;

class Log4jConfig
{
  
  private static String LOG_CONFIG_FILE = "configuration/log4jconfig.xml";
  private static String LOG_CONFIG_FILE_IN_USER_HOME = "xpertivy/log4jconfig.xml";
  
  /**
   * LoggerFactory.configure hands out this list itself, so a later load clears the same list a
   * caller may still hold.
   */
  static List<LoggerFactory.LogInitEvent> INIT_EVENTS = new ArrayList<>();

  static boolean load() throws FactoryConfigurationError
  {
    INIT_EVENTS.clear();
    String userHome = System.getProperty("user.home");
    File userHomeFile = new File(userHome, LOG_CONFIG_FILE_IN_USER_HOME);
    File userDirFile = new File(LOG_CONFIG_FILE);
    
    // The order of checks sets precedence: the user home file is used even when a
    // working-directory file also exists.
    if (userHomeFile.exists())
    {
      loadLogConfig("user.home", userHomeFile);
      // false tells the caller a file was applied, even if DOMConfigurator then failed, because
      // loadLogConfig swallows its errors.
      return false;
    }
    if (userDirFile.exists())
    {
      loadLogConfig("user.dir", userDirFile);
      return false;
    }
    // The stderr hint appears only when configuration/config.ini exists, but the default appender
    // is set up either way.
    if (new File("configuration/config.ini").exists())
    {
      System.err.println("Please create a config file to configure Log4j: ");
      System.err.println("Place the file either in the local configuration: '"
              + LOG_CONFIG_FILE + "' (in directory '"
              + new File("").getAbsolutePath() + "')");
      System.err.println("or in the user home directory: '"
              + LOG_CONFIG_FILE_IN_USER_HOME + "'");
    }
    log(Level.INFO, "LOAD LOG4J: Set default console appender, because no log config was found in '{user.home}/"+LOG_CONFIG_FILE_IN_USER_HOME+"' and '{user.dir}/"+LOG_CONFIG_FILE+"'");
    loadDefaultLogConfig();
    return true;
  }

  static void loadLogConfig(String parentDirName, File file) throws FactoryConfigurationError
  {
    String absoluteConfigPath = file.getAbsolutePath();
    log(Level.INFO, "LOAD LOG4J: Use "+parentDirName+" configuration file: " + absoluteConfigPath);
    try
    {
      String xml = FileUtils.readFileToString(file, Charset.defaultCharset());
      // The file is read whole with the platform charset so that legacy entries can be rewritten
      // as text before parsing.
      xml = convertLegacyEntries(file, xml);
      try (InputStream xmlStream = new ByteArrayInputStream(xml.getBytes()))
      {
        new DOMConfigurator().doConfigure(xmlStream, LogManager.getLoggerRepository());
      }
    }
    catch (Exception ex)
    {
      // Read and parse errors are reported on stderr only and do not stop startup.
      System.err.println("LOAD LOG4J: Error in DOMConfigurator in file: " + absoluteConfigPath);  
      ex.printStackTrace();
    }
  }

  private static String convertLegacyEntries(File file, String xml)
  {
    String ivy620_layoutName = "class=\"" + IvyLog4jLayout.LEGACY_LAYOUT_NAME + "\"";
    if (StringUtils.contains(xml, ivy620_layoutName))
    {
      String message = "DEPRECATED log4j layout '" + IvyLog4jLayout.LEGACY_LAYOUT_NAME + "' found in '" + file + "'. " +
      		"Please migrate the configuration to use the new '" + IvyLog4jLayout.class.getName() +"'!";
      log(Level.WARN, message);

      xml = StringUtils.replace(xml, ivy620_layoutName, "class=\"" + IvyLog4jLayout.class.getName() + "\"");
    }
    return xml;
  }
  
  private static void loadDefaultLogConfig()
  {
    org.apache.log4j.Logger rootLog4jLogger = org.apache.log4j.Logger.getRootLogger();

    IvyLog4jLayout consoleLayout = new IvyLog4jLayout();
    consoleLayout.setDateFormat("HH:mm:ss.SSS");
    consoleLayout.setContextPrinting(false);
    consoleLayout.setFixedCategoryLength(20);
    consoleLayout.setThreadPrinting(false);
    ConsoleAppender appender = new ConsoleAppender(consoleLayout);

    // At root level WARN, info and debug messages are dropped until a configuration file is
    // provided.
    rootLog4jLogger.setLevel(Level.WARN);
    rootLog4jLogger.addAppender(appender);
  }

  private static void log(Level serverity, String message)
  {
    // With verboseLoggerInitialization off, messages are discarded, not queued.
    if (LoggerFactory.verboseLoggerInitialization)
    {
      INIT_EVENTS.add(new LoggerFactory.LogInitEvent(serverity, message, null));
    }
  }

}
