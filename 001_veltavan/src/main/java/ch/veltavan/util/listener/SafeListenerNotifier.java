package ch.veltavan.util.listener;

import ch.veltavan.log.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Helps to implement save notifications for tread listeners
 *
 * No listener will be called anymore, after stop() was called. Wait until all notifications are finished
 * All modifications are not visible through currently ongoing notifications
 *
 */
public class SafeListenerNotifier<T>
{

  private static final Logger LOGGER = Logger.getPackageLogger(SafeListenerNotifier.class);
  /**
   * The collection is replaced as a whole and never changed in place. A running notification can
   * therefore iterate its own snapshot without holding the lock.
   */
  private Collection<T> listeners = Collections.unmodifiableCollection(List.of());
  private boolean isRunning;
  private int noficationsRunning = 0;

  /**
   * Adds a listener
   *
   * This method will make sure to not modify the listeners while another one of the notify methods is executing
   *
   * @param listener
   */
  public void addListener(T listener)
  {
    // Copy-on-write: copy, change and publish under one lock, so no concurrent change is lost.
    synchronized (this)
    {
      // creates a additional copy of all listeners when calling addListener
      // No lock on the call back methods required
      List<T> newListeners = new ArrayList<T>(listeners);
      newListeners.add(listener);
      listeners = Collections.unmodifiableCollection(newListeners);
    }
  }

  /**
   * Removes a listener
   *
   * This method will make sure to not modify the listeners while another one of the notify methods is executing
   *
   * @param listener
   */
  public void removeListener(T listener)
  {
    synchronized (this)
    {
      // creates a additional copy of all listeners when calling removeListener
      // No lock on the call back methods required
      List<T> newListeners = new ArrayList<T>(listeners);
      newListeners.remove(listener);
      listeners = Collections.unmodifiableCollection(newListeners);
    }
  }

  public synchronized void start()
  {
    // Resets the count of running notifications before notifications are accepted again.
    noficationsRunning = 0;
    isRunning = true;
  }

  public synchronized void stop()
  {
    isRunning = false;
    // Blocks until every notification that passed the isRunning check has finished. wait()
    // releases the monitor so those notifications can enter their finally block.
    boolean interrupted = false;
    while (noficationsRunning > 0)
    {
      try
      {
        wait();
      }
      catch (InterruptedException ex)
      {
        // try again, and set the interrupt flag again once all have finished
        interrupted = true;
      }
    }
    if (interrupted)
    {
      Thread.currentThread().interrupt();
    }
  }

  public synchronized List<T> getListeners()
  {
    return new ArrayList<T>(listeners);
  }

  /**
   *
   * Protects against exceptions in notifier
   *
   * Will not run after {@link #stop()} was called
   *
   * @param notifier notifies a single listener
   * @param logMessage
   */
  public void notifyListeners(IListenerMethodCaller<T> notifier, String logMessage)
  {
    Collection<T> allListeners;
    synchronized (this)
    {
      if (!isRunning)
      {
        return;
      }
      // Counted under the same lock as the isRunning check, so stop() cannot miss a notification
      // that has already started.
      ++noficationsRunning;
      // Invariant, method call for a listener will only be executed if isRunning at start and not before
      allListeners = listeners;
    }
    try
    {
      for (T listener : allListeners)
      {
        try
        {
          // The code inside of notifier.callListenerMethod should be very fast, only to schedule an event on another
          // thread
          notifier.callListenerMethod(listener);
        }
        catch (Throwable t)
        {
          if (logMessage.contains("{0}"))
          {
            // if the text contains a usable placeholder provide argument
            LOGGER.error(logMessage, t, listener);
          }
          else
          {
            LOGGER.error(logMessage, t);
          }
        }
      }
    }
    finally
    {
      synchronized (this)
      {
        --this.noficationsRunning;
        // Wakes stop() only when the last running notification ends after stop was called.
        if (!isRunning && this.noficationsRunning <= 0)
        {
          this.notifyAll();
        }
      }
    }
  }
}
