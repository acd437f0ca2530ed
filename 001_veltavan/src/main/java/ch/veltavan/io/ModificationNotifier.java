/*
 * Registers listeners, each with an optional filter, and forwards events to them; all methods
 * synchronize on the notifier, so registration and delivery do not overlap across threads.
 */
package ch.veltavan.io;

import java.util.HashMap;
import java.util.Map;

public class ModificationNotifier<E extends ModificationEvent<?>, F>
{
  private Map<IModificationListener<E>, F> fListeners = new HashMap<IModificationListener<E>, F>();

  public synchronized boolean addListener(IModificationListener<E> listener)
  {
    return addListener(listener, null);
  }
  
  /**
   * Returns false for a null or already registered listener, and in that case the existing filter
   * is kept.
   */
  public synchronized boolean addListener(IModificationListener<E> listener, F filter)
  {
    if (listener != null && !fListeners.containsKey(listener))
    {
      fListeners.put(listener, filter);
      return true;
    }
    return false;
  }

  public synchronized boolean removeListener(IModificationListener<E> listener)
  {
    if (listener != null && fListeners.containsKey(listener))
    {
      fListeners.remove(listener);
      return true;
    }
    return false;
  }

  /**
   * Passes a null selector, so only listeners registered without a filter receive the event.
   */
  public synchronized void notifyListeners(E event)
  {
    notifyListeners(event, null);
  }

  public synchronized void notifyListeners(E event, F selector)
  {
    // Listeners are notified in HashMap iteration order, not in registration order. A copy is
    // walked, so a listener may add or remove listeners while it is notified.
    Map<IModificationListener<E>, F> listeners = new HashMap<IModificationListener<E>, F>(fListeners);
    for (IModificationListener<E> listener : listeners.keySet())
    {
      F listenerFilter = listeners.get(listener);
      // A null filter accepts any selector; otherwise filter "a" matches selector "a" but not "b"
      // or null.
      if (listenerFilter == null || listenerFilter.equals(selector))
      {
        listener.objectModified(event);
      }
    }
  }
}
