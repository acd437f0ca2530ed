/*
 * Expands MessageFormat patterns for log messages, and falls back to the raw pattern when there
 * are no arguments or when expansion throws.
 */
package ch.veltavan.log;

import java.text.MessageFormat;

public class AdvancedMessage
{
  private final static Logger LOGGER = Logger.getLogger(AdvancedMessage.class);

  public static String format(String formatedMessage, Object... args)
  {
    // Skipping MessageFormat here keeps doubled quotes and braces in plain messages exactly as
    // typed.
    if (args.length == 0)
    {
      return formatedMessage;
    }
    
    try
    {
      return MessageFormat.format(formatedMessage, args);
    }
    catch (Exception ex)
    {
      LOGGER.warn("Could not expand formated log message '"+formatedMessage+"'", ex);
      return formatedMessage;
    }
  }
}
