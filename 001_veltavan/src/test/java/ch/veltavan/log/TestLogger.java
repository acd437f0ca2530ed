/*
 * Checks the logging facade by routing named loggers into in-memory writers and child JVMs.
 * capture gives a category its own writer appender with the custom layout, and the in-process
 * tests read that writer back. They cover level filtering, message formatting with throwable
 * chains, performance timestamps and the forwarding of java.util.logging records. The last test
 * starts UncaughtExceptionLogger three times with user.home set to a temp folder. It uses no
 * configuration folder, then a config.ini alone, then a log4jconfig.xml, and checks where the
 * output goes in each case.
 */
package ch.veltavan.log;

import ch.veltavan.JavaProcess;
import ch.veltavan.log.layout.IvyLog4jLayout;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.WriterAppender;
import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TestLogger
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Additivity is switched off so that events stop at this logger and the writer holds only this
   * category's output. The level is set to DEBUG so that each test can tighten it. Thread printing
   * is off, which is why captured headers read "[test.jul] [] " with no "[main]" between them.
   */
  private static StringWriter capture(String category)
  {
    StringWriter out = new StringWriter();
    IvyLog4jLayout layout = new IvyLog4jLayout();
    layout.setThreadPrinting(false);
    Logger logger = Logger.getLogger(category);
    logger.setLevel(Level.DEBUG);
    logger.setAdditivity(false);
    logger.addAppender(new WriterAppender(layout, out));
    return out;
  }

  @Test
  public void testFormattedMessageWithThrowableChain()
  {
    StringWriter out = capture("test.logger");
    // The test relies on getLogger returning the same logger that capture configured; otherwise
    // the writer would stay empty.
    Logger logger = Logger.getLogger("test.logger");
    logger.setLevel(Level.INFO);

    logger.debug("not {0}", "shown");
    // The arguments come after the throwable. The doubled quotes collapse to single quotes, so the
    // text becomes "Cannot bind 'x' to 42" on its own line, indented by two. The exception chain
    // follows, indented by four.
    logger.error("Cannot bind ''{0}'' to {1}", new IllegalStateException("outer", new Exception("inner")), "x", 42);

    String log = out.toString();
    Assert.assertFalse(log, log.contains("not shown"));
    Assert.assertTrue(log, log.contains("ERROR [test.logger] "));
    Assert.assertTrue(log, log.contains("  Cannot bind 'x' to 42"));
    Assert.assertTrue(log, log.contains("    java.lang.IllegalStateException: outer"));
    Assert.assertTrue(log, log.contains("    Caused by: java.lang.Exception: inner"));
  }

  @Test
  public void performanceLoggerAndJavaUtilLogging()
  {
    StringWriter out = capture("test.perf");
    PerformanceLogger perf = new PerformanceLogger("test.perf", 2);
    new PerformanceLogger("test.perf", 2);
    perf.start();
    perf.addTimestamp("parse");
    perf.addTimestamp("store");
    perf.log();
    PerformanceLogger.clearStatistic("test.perf");
    String log = out.toString();
    Assert.assertTrue(log, log.contains("  Performance:"));
    // Each timestamp gets its own indented line with a duration and a bracketed unit. The Total
    // line reports cnt=1 after one start/log cycle.
    Assert.assertTrue(log, log.matches("(?s).*\n  parse +[0-9]+ \\[[nu]?m?s\\].*\n  store .*\n  Total .*cnt=1.*"));

    StringWriter jul = capture("test.jul");
    java.util.logging.Logger.getLogger("test.jul").warning("from java.util.logging");
    // A warning sent through java.util.logging shows up as WARN on the log4j logger of the same
    // name.
    Assert.assertTrue(jul.toString(), jul.toString().contains("WARN [test.jul] [] \n  from java.util.logging"));
  }

  @Test
  public void selfConfigurationAndUncaughtExceptionLogger() throws Exception
  {
    File home = tmp.newFolder("home");
    List<String> options = List.of("-Duser.home=" + home);
    File plain = tmp.newFolder("plain");
    // The plain folder has no configuration folder, so the FATAL record goes to stdout and the
    // process exits with 1. The category appears followed by nine spaces inside the brackets.
    JavaProcess result = JavaProcess.run(plain, options, UncaughtExceptionLogger.class.getName());
    Assert.assertEquals(result.err, 1, result.exitCode);
    Assert.assertTrue(result.out + result.err, result.out.matches("[0-9:.]+ FATAL \\[ch.veltavan {9}\\] \n  Uncaught exception in thread Thread\\[main,5,main\\]\n"
            + "    java.lang.Exception: Test\n(?s).*"));
    Assert.assertEquals("", result.err);

    File configured = tmp.newFolder("configured");
    Path configuration = Files.createDirectory(configured.toPath().resolve("configuration"));
    // An empty config.ini without a log4j file is enough to produce the request on stderr to
    // create one.
    Files.writeString(configuration.resolve("config.ini"), "");
    result = JavaProcess.run(configured, options, UncaughtExceptionLogger.class.getName());
    Assert.assertTrue(result.err, result.err.startsWith("Please create a config file to configure Log4j: \n"));

    // The layout is named under the org.apache.log4j package, which causes the DEPRECATED warning
    // checked below. IndentSingleLineMsg=false keeps each message on its header line.
    Files.writeString(configuration.resolve("log4jconfig.xml"), "<?xml version='1.0'?>\n"
            + "<!DOCTYPE log4j:configuration SYSTEM 'log4j.dtd'>\n"
            + "<log4j:configuration xmlns:log4j='http://jakarta.apache.org/log4j/'>\n"
            + " <appender name='file' class='org.apache.log4j.FileAppender'>\n"
            + "  <param name='File' value='out.log'/>\n"
            + "  <layout class=\"org.apache.log4j.IvyLog4jLayout\"><param name='IndentSingleLineMsg' value='false'/></layout>\n"
            + " </appender>\n"
            + " <root><level value='info'/><appender-ref ref='file'/></root>\n"
            + "</log4j:configuration>\n");
    // With -ea the same main ends in an AssertionError, which is logged as "Assertion failed", and
    // all output goes to out.log, leaving stdout empty.
    result = JavaProcess.run(configured, options, "-ea", UncaughtExceptionLogger.class.getName());
    String log = Files.readString(configured.toPath().resolve("out.log"));
    Assert.assertTrue(log, log.contains("INFO [ch.veltavan.log.LoggerFactory] [main] [] LOAD LOG4J: Use user.dir configuration file: "));
    Assert.assertTrue(log, log.contains("WARN [ch.veltavan.log.LoggerFactory] [main] [] DEPRECATED log4j layout"));
    Assert.assertTrue(log, log.contains("FATAL [ch.veltavan] [main] [] Assertion failed in thread Thread[main,5,main]\n    java.lang.AssertionError"));
    Assert.assertEquals("", result.out);
  }
}
