package ch.veltavan.job;

import java.util.HashMap;
import java.util.Map;

/**
 * Various information about the jobs progress 
 * and state of execution.
 */
public abstract class JobContext
{
  private volatile boolean isAborted = false;
  /**
   * Properties are shared by every job run with this context.
   */
  private final Map<String, Object> properties = new HashMap<String, Object>();
  
  /**
   * @param propertyName identifier of the property
   * @return already set property value or null
   */
  public Object getProperty(String propertyName)
  {
    return this.properties.get(propertyName);
  }
  
  /**
   * @param propertyName identifier of the property
   * @param defaultValue value to return if no property is set
   * @return already set property value or defaultValue
   */
  public Object getProperty(String propertyName, Object defaultValue)
  {
    Object val = getProperty(propertyName);
    // A property explicitly set to null counts as unset, so defaultValue is returned.
    if (val == null) {
			return defaultValue;
		}
    return val;
  }
  
  /**
   * Associates the specified value with the specified propertyName in this job context. 
   * @param propertyName identifier of the property
   * @param value object associated with propertyName
   * @return the previous value associated with propertyName, or null if there was no mapping for propertyName
   */
  public Object setProperty(String propertyName, Object value)
  {
    return this.properties.put(propertyName, value);
  }

  /**
   * @return a logger to log information in the current job context
   */
  public abstract JobLogger getLogger();

  /**
   * Mark the progress and associate a message with it.
   * @param current current progress (may be -1 if not determined)
   * @param max maximum progress (may be -1 if not determined)
   * @param msg progress message
   * @param args arguments of message
   */
  public abstract void progress(int current, int max, String msg, Object... args);
  
  /**
   * Mark only the progress message.
   * @param msg progress message
   * @param args arguments of message
   */
  public void progress(String msg, Object... args)
  {
    // -1 marks undetermined progress, so ConsoleJobContext omits the percentage.
    progress(-1, -1, msg, args);
  }
  
  /**
   * This method throws an JobAbortedException if 
   * the context is aborted.
   * @throws JobAbortedException
   */
  public void isAborted() throws JobAbortedException 
  {
    // Abort is signalled by throwing, so a check between steps ends the run through normal
    // exception handling.
    if (this.isAborted) {
      throw new JobAbortedException();
    }
  }

  /**
   * Abort the job. 
   */
  public void abort()
  {
    // No method clears this flag, so the context stays aborted for every later run.
    this.isAborted = true;  
  }
}
