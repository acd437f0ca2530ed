package ch.veltavan.util;

import ch.veltavan.log.Logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Publisher for an uncaught exception listener reports 
 * unhandled exceptions of different threads and subscribed handler.
 * 
 * @see Thread#setDefaultUncaughtExceptionHandler(java.lang.Thread.UncaughtExceptionHandler)
 */
public class UncaughtExceptionPublisher
{
  private static final Logger LOGGER = Logger.getClassLogger(UncaughtExceptionPublisher.class);
  
  private static final UncaughtExceptionPublisher publisher = new UncaughtExceptionPublisher();
  /**
   * Copy-on-write, so a dying thread walks a snapshot while listeners change. It holds no nulls
   * and no duplicates.
   */
  private final List<UncaughtExceptionListener> listeners = new CopyOnWriteArrayList<UncaughtExceptionListener>();

  /**
   * Runs once, when the class is first initialised. A default handler set earlier is kept, and the
   * JVM then does not call the listeners registered here.
   */
  static
  {
    Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
    if (handler == null)
    {
      Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler());
    }
  }

  /**
   * @return the exception publisher 
   */
  public static UncaughtExceptionPublisher getUncaughtExceptionPublisher()
  {
    return publisher;
  }

  /**
   * Adds a handler to register to uncaught and unchecked exceptions
   * @param listener the exception listener
   */
  public void addUncaughtExceptionListener(UncaughtExceptionListener listener)
  {
    if (listener != null && !listeners.contains(listener))
    {
      listeners.add(listener);
    }
  }

  /**
   * Removes a already registered listener.
   * @param listener
   */
  public void removeUncaughtExceptionListener(UncaughtExceptionListener listener)
  {
    if (listener != null)
    {
      listeners.remove(listener);
    }
  }

  /**
   * Removes all handler.
   */
  public void removeAllListeners()
  {
    listeners.clear();
  }

  void uncaughtException(Thread faultingThread, Throwable exception)
  {
    for (UncaughtExceptionListener listener : listeners) 
    {
      // A failing listener is logged, so the remaining listeners are still called.
      try
      {
        listener.uncaughtException(faultingThread, exception);
      }
      catch (Throwable th)
      {
        LOGGER.fatal("Error in uncaught exception listener", th);
      }
    }
  }
}
