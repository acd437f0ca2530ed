package ch.veltavan.util;

import ch.veltavan.log.Logger;

/**
 * An abstract feedback to the (human) user.
 */
public abstract class Feedback
{
  /**
   * Factory method to create a default <code>Feedback</code> object.
   * 
   * @param logger the logger that should receive <b>all</b> messages sent to this feedback object.
   * @return a feedback object based on the specified logger.
   */
  public final static Feedback createDefault(Logger logger)
  {
    // Every message is only logged. Nothing is shown to the user.
    return new DefaultFeedbackImpl(logger);
  }
  
  /**
   * FATAL feedback to be shown to the user.
   * @param title
   * @param fatalMessage
   */
  public abstract void fatal(String title, String fatalMessage);
  
  /**
   * ERROR feedback to be shown to the user.
   * @param title
   * @param errorMessage
   */
  public abstract void error(String title, String errorMessage);
  
  /**
   * WARN feedback to be shown to the user.
   * @param title
   * @param warningMessage
   */
  public abstract void warn(String title, String warningMessage);
  
  /**
   * INFO feedback to be shown to the user.
   * @param title
   * @param infoMessage
   */
  public abstract void info(String title, String infoMessage);
  
  /**
   * Creates a dialog to select one of the options.
   * @param title
   * @param question
   * @param defaultOption one option is required
   * @param moreOptions may be <code>null</code>
   * @return the selected result from the dialog.
   */
  public abstract Object option(String title, String question, Object defaultOption, Object... moreOptions);
    
  /**
   * Default implementation to just log every feedback to the specifed logger.
   */
  public static class DefaultFeedbackImpl extends Feedback
  {
    private Logger logger;
    
    public DefaultFeedbackImpl(Logger logger)
    {
      this.logger = logger;
    }
    
    @Override
    public void fatal(String title, String fatalMessage)
    {
      logger.fatal("{0}: {1}", title, fatalMessage);
    }

    @Override
    public void error(String title, String errorMessage)
    {
      logger.error("{0}: {1}", title, errorMessage);
    }

    @Override
    public void warn(String title, String warningMessage)
    {
      logger.warn("{0}: {1}", title, warningMessage);
    }

    @Override
    public void info(String title, String infoMessage)
    {
      logger.info("{0}: {1}", title, infoMessage);
    }
    
    @Override
    public Object option(String title, String message, Object defaultOption, Object... moreOptions)
    {
      assert(defaultOption != null):"Default option must not be null";
      // No dialog is shown. The options are logged and the default is always returned.
      StringBuffer options = new StringBuffer();
      options.append("[x] ").append(defaultOption).append("\n");
      if (moreOptions != null)
      {
        // Each entry of moreOptions must be non-null, because toString is called on it.
        for (Object option : moreOptions)
        {
          options.append("[ ] ").append(option.toString()).append("\n");
        }
      }
      options.append("Default option selected.");
      logger.info("{0}: {1}\n{2}", title, message, options);
      return defaultOption;
    }
  }
}
