/*
 * Wraps another thread factory so every thread it creates uses the context class loader seen by
 * the thread that built this factory. If the parent hands out a thread with a different loader,
 * the change is logged at debug level and the loader is reset.
 */
package ch.veltavan.util.concurrent;

import ch.veltavan.log.Logger;

import java.util.concurrent.ThreadFactory;

public class SetCclToDefaultThreadFactory implements ThreadFactory
{
  private static final Logger LOGGER = Logger.getPackageLogger(SetCclToDefaultThreadFactory.class);
  private final ThreadFactory parent;
  private final ClassLoader defaultContextClassLoader;

  public SetCclToDefaultThreadFactory(ThreadFactory parent)
  {
    this.parent = parent;
    // Captured once at construction, so the factory must be created on a thread whose context
    // class loader is the wanted default.
    defaultContextClassLoader = Thread.currentThread().getContextClassLoader();
  }

  @Override
  public Thread newThread(Runnable r)
  {
    Thread thread = parent.newThread(r);
    ClassLoader ccl = thread.getContextClassLoader();
    if (ccl != defaultContextClassLoader)
    {
      // The fresh Exception is passed so the debug log carries the stack trace of whoever
      // triggered thread creation.
      LOGGER.debug(
          """
          Context class loader of pooled thread ''{0}'' is set to ''{1}''.
          Current thread ccl is ''{2}''.
          Setting context class loader to default ''{3}''""",
          new Exception(),
          thread.getName(), thread.getContextClassLoader(),
          Thread.currentThread().getContextClassLoader(), defaultContextClassLoader);
      thread.setContextClassLoader(defaultContextClassLoader);
    }
    return thread;
  }
}
