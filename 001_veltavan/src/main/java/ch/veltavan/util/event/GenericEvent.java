/*
 * Carries an event source, a name, and an optional string-keyed map of extra values that listeners
 * can read back. The map is only created on the first putData, so events without data allocate
 * nothing beyond the name.
 */
package ch.veltavan.util.event;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

/**
 * Generic event with a name and generic data.
 * 
 * The name is mandatory and can be used for filtering. Generic data can be attached to events.
 * 
 * <p>
 * The following example shows how to attach generic data to an event and
 * read the attached data at the event handler.
 * 
 * <pre>
 * // create generic event
 * GenericEvent fReminderEvent = new GenericEvent(this, "AdaptedReminder");
 * fReminderEvent.putData("reminderDate", new Date());
 * 
 * //log reminder event by scheduler
 * logger.debug("reminder event by scheduler: " + (Date) fReminderEvent.getData("reminderDate"));
 * </pre>
 * 
 * </p>
 * 
 * @see {@link GenericEventDispatcher} and {@link IGenericEventListener}
 */
public class GenericEvent extends EventObject
{
  private static final long serialVersionUID = -9189396209124904388L;
  private String fName;
  /**
   * Stays null until putData is first called. getData treats null as "nothing attached" instead of
   * creating the map.
   */
  private Map<String,Object> fData;

  /**
   * Creates new event with name and source object
   * 
   * @param eventSource the source of the event
   * @param eventName the name of the event 
   */
  public GenericEvent(Object eventSource, String eventName)
  {
    super(eventSource);
    // The name is stored as given, and callers can use it to tell events apart.
    fName = eventName;
  }

  /**
   * @return the name of event
   */
  public String getName()
  {
    return fName;
  }

  /**
   * Attach data to an event.
   * 
   * @param key the key for the attached data
   * @param data the generic data
   */
  public void putData(String key, Object data)
  {
    if (fData == null)
    {
      // The small initial capacity fits events that carry only one or two values. The map grows
      // automatically if more keys are added.
      fData = new HashMap<String,Object>(2);
    }
    // Putting the same key again replaces the earlier value. HashMap also accepts null keys and
    // values.
    fData.put(key, data);
  }

  /**
   * Retrieve data from an event by its key.
   * 
   * @param key the key to the attached data
   * @return the attached data or <code>null</code>, if no data is attached to this key
   */
  public Object getData(String key)
  {
    if (fData == null)
    {
      return null;
    }
    // Returns null both for a key that was never put and for a key put with a null value, so the
    // two cases cannot be told apart here.
    return fData.get(key);
  }
}
