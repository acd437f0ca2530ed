package ch.veltavan.log;

import ch.veltavan.log.layout.IvyLog4jLayout;

import java.io.StringWriter;

import org.apache.log4j.Level;
import org.apache.log4j.WriterAppender;
import org.junit.Assert;
import org.junit.Test;

public class TestLogger
{
  @Test
  public void testFormattedMessageWithThrowableChain()
  {
    StringWriter out = new StringWriter();
    IvyLog4jLayout layout = new IvyLog4jLayout();
    layout.setThreadPrinting(false);
    Logger logger = Logger.getLogger("test.logger");
    logger.setLevel(Level.INFO);
    logger.setAdditivity(false);
    logger.addAppender(new WriterAppender(layout, out));

    logger.debug("not {0}", "shown");
    logger.error("Cannot bind ''{0}'' to {1}", new IllegalStateException("outer", new Exception("inner")), "x", 42);

    String log = out.toString();
    Assert.assertFalse(log, log.contains("not shown"));
    Assert.assertTrue(log, log.contains("ERROR [test.logger] "));
    Assert.assertTrue(log, log.contains("  Cannot bind 'x' to 42"));
    Assert.assertTrue(log, log.contains("    java.lang.IllegalStateException: outer"));
    Assert.assertTrue(log, log.contains("    Caused by: java.lang.Exception: inner"));
  }
}
