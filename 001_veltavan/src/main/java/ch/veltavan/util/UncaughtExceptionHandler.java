/*
 * Forwards each uncaught exception to the shared publisher, which installs this handler as the
 * default only when no default handler is set.
 */
package ch.veltavan.util;

class UncaughtExceptionHandler
  implements Thread.UncaughtExceptionHandler
{
  @Override
  public void uncaughtException(Thread t, Throwable e)
  {
    UncaughtExceptionPublisher.getUncaughtExceptionPublisher().uncaughtException(t, e);
  }
}
