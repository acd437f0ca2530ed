package ch.veltavan.util;

/**
 * Listener that is notified about uncaught exceptions.
 */
public interface UncaughtExceptionListener
{
  /**
   * Invoked when a thread dies due to an uncaught exception.
   * @param faultingThread the faulting thread
   * @param exception the unhandled exception
   */
  public void uncaughtException(Thread faultingThread, Throwable exception);
}
