package ch.veltavan.util.event;

import java.util.EventListener;

/**
 * Listener for generic events.
 * 
 * <p>
 * A specific event is signaled via event call-back {@link #handleEvent(GenericEvent)}.
 * </p>
 * 
 * @see {@link GenericEvent} and {@link GenericEventDispatcher}
 * 
 */
public interface IGenericEventListener extends EventListener
{
  /**
   * Called when the event is fired.
   * 
   * @param event the event 
   */
  public void handleEvent(GenericEvent event);
}
