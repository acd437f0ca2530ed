package ch.veltavan.log.internal;

import java.util.logging.Handler;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import org.slf4j.bridge.SLF4JBridgeHandler;

/**
 * Routes java.util.logging output to SLF4J after removing the handlers
 * of the JUL root logger.
 */
public class JULToSLF4JBridge
{
  private JULToSLF4JBridge()
  {
  }

  public static void install()
  {
    // The JUL root handlers are removed first so that records are not written twice, once by them
    // and once through SLF4J.
    removeJavaUtilLoggingHandlers();
    SLF4JBridgeHandler.install();
  }

  private static void removeJavaUtilLoggingHandlers()
  {
    // The empty name denotes the JUL root logger.
    Logger logger = LogManager.getLogManager().getLogger("");
    Handler handlers[] = logger.getHandlers();
    for (Handler handler : handlers)
    {
      logger.removeHandler(handler);
    }
  }
}
