package ch.veltavan.util.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;

public class CommonThreadPool
{
  private static ExecutorService executor;

  static
  {
    // with a security manager present, a dedicated pool is used instead of the common one
    if (System.getProperty("java.security.manager") == null)
    {
      executor = ForkJoinPool.commonPool();
    }
    else
    {
      // A dedicated pool whose parallelism defaults to the number of available processors.
      executor = new ForkJoinPool();
    }
  }
  
  /**
   * The same executor, chosen once at class load, is returned to every caller.
   */
  public static ExecutorService instance()
  {
    return executor;
  }
}
