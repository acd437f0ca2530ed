/*
 * Keeps an ordered list of distinct listeners and calls each one synchronously when an event is
 * sent. All three methods synchronize on the dispatcher. Adding or removing a listener therefore
 * waits while another thread is delivering an event. The list copy inside sendEvent lets listeners
 * change registrations on the delivering thread.
 */
package ch.veltavan.util.event;

import java.util.ArrayList;
import java.util.List;

/**
 * Delivers generic events to listeners.
 * 
 * <p>
 * This class can be used as a lightweight and easy to use event dispatcher. 
 * </p>
 * 
 * @see {@link IGenericEventListener} and {@link GenericEvent}
 */
public class GenericEventDispatcher
{
  /**
   * Kept in registration order, with no two entries equal by equals.
   */
  private List<IGenericEventListener> fListeners = new ArrayList<IGenericEventListener>();

  /**
   * Adds a listener to this Dispatcher. Listeners are called in the same order as they are added.
   * 
   * @param listener the listener 
   * @return <code>true</code> if the listener could be added
   */
  public synchronized boolean addListener(IGenericEventListener listener)
  {
    // contains uses equals, so adding an equal listener a second time returns false, and that
    // listener is still called only once per event.
    if (!fListeners.contains(listener))
    {
      fListeners.add(listener);
      return true;
    }
    return false;
  }

  /**
   * Removes a listener from this Dispatcher 
   * 
   * @param listener the listener to remove
   * @return <code>true</code> if the listener could be removed
   */
  public synchronized boolean removeListener(IGenericEventListener listener)
  {
    // Removes the first equal entry. Returns false if the listener was not registered.
    return fListeners.remove(listener);
  }
  
  /**
   * Sends an event to all listeners - it is delivered to listeners in the same order as
   * they has been registered via {@link #addListener(IGenericEventListener)}.
   *  
   * @param event the event to send
   */
  public synchronized void sendEvent(GenericEvent event)
  {
    // A copy is walked, so a listener may add or remove listeners while it handles the event.
    for (IGenericEventListener listener : new ArrayList<IGenericEventListener>(fListeners))
    {
      // Runs on the caller's thread while the dispatcher lock is held. An exception from one
      // listener stops delivery to the ones after it and reaches the caller. Registration changes
      // made here only affect the next event.
      listener.handleEvent(event);
    }
  }
}
