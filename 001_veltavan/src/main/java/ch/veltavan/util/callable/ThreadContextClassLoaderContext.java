/*
 * Swaps the context class loader of the current thread for the length of one runnable or callable.
 */
package ch.veltavan.util.callable;

import java.util.concurrent.Callable;

/**
 * Runs code with a given context class loader on the current thread and restores the old one
 * afterwards.
 */
public class ThreadContextClassLoaderContext
{
  private final ClassLoader classLoader;

  public ThreadContextClassLoaderContext(Class<?> clazz)
  {
    // For a class of the bootstrap loader getClassLoader returns null, and null then becomes the
    // context loader.
    this(clazz.getClassLoader());
  }

  public ThreadContextClassLoaderContext(ClassLoader classLoader)
  {
    this.classLoader = classLoader;
  }

  public void runInContext(Runnable runnable)
  {
    Thread thread = Thread.currentThread();
    ClassLoader old = thread.getContextClassLoader();
    thread.setContextClassLoader(classLoader);
    try
    {
      runnable.run();
    }
    finally
    {
      // Restored in finally, so an exception from the code still puts the old loader back; nested
      // calls unwind in order.
      thread.setContextClassLoader(old);
    }
  }

  public <T> T callInContext(Callable<T> callable) throws Exception
  {
    Thread thread = Thread.currentThread();
    ClassLoader old = thread.getContextClassLoader();
    thread.setContextClassLoader(classLoader);
    try
    {
      return callable.call();
    }
    finally
    {
      // Exceptions of the callable pass through unchanged once the loader is restored.
      thread.setContextClassLoader(old);
    }
  }
}
