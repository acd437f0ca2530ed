package ch.veltavan.job;

/**
 * This interface is implemented to log information in job context.
 *
 */
public interface JobLogger
{
  /**
   * Debug a message
   * @param msg Message formatted in {@link java.text.MessageFormat}
   * @param args Arguments of msg
   */
  void debug(String msg, Object... args);
  
  /**
   * Log info message 
   * @param msg Message formatted in {@link java.text.MessageFormat}
   * @param args Arguments of msg
   */
  void info(String msg, Object... args);  

  /**
   * Log warning message 
   * @param msg Simple string message
   */
  void warn(String msg);  
	
  /**
   * Log warning message 
   * @param msg Simple string message
   * @param t the associated exception
   */
  void warn(String msg, Throwable t);  

  /**
   * Log error message 
   * @param msg Simple string message
   * @param t the associated exception
   */
  void error(String msg, Throwable t);

}
