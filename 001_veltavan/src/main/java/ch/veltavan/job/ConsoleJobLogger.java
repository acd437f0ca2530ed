/*
 * Turns log calls into messages tagged with their level and passes them to a ConsoleJobContext,
 * which indents them and picks the stream. Debug and info are formatted with MessageFormat and go
 * to the output stream; warn and error take the text as given and go to the error stream.
 */
package ch.veltavan.job;

import java.text.MessageFormat;

/**
 * This logger outputs messages to a specific <code>ConsoleJobContext</code>
 */
public class ConsoleJobLogger implements JobLogger
{
  private final ConsoleJobContext context;
  
  public ConsoleJobLogger(ConsoleJobContext context)
  {
    this.context = context;
  }

  @Override
  public void debug(String msg, Object... args)
  {
    StringBuilder message = new StringBuilder();
    message.append("[debug] ");
    // MessageFormat treats braces and single quotes in msg as pattern syntax, so literal ones must
    // be quoted.
    message.append(MessageFormat.format(msg, args));
    context.printMessage(message.toString(), false);
  }
  
  @Override
  public void info(String msg, Object... args)
  {
    StringBuilder message = new StringBuilder();
    message.append("[info] ");
    message.append(MessageFormat.format(msg, args));
    context.printMessage(message.toString(), false);
  }

  @Override
  public void warn(String msg)
  {
    StringBuilder message = new StringBuilder();
    message.append("[warn] ");
    message.append(msg);
    context.printMessage(message.toString(), true);
  }

  @Override
  public void warn(String msg, Throwable t)
  {
    StringBuilder message = new StringBuilder();
    message.append("[warn] ");
    message.append(msg);
    // The throwable's message is appended directly after msg, with no separator added here.
    message.append(t.getMessage());
    context.printMessage(message.toString(), true);
  }

  @Override
  public void error(String msg, Throwable t)
  {
    StringBuilder message = new StringBuilder();
    message.append("[error] ");
    message.append(msg);
    message.append(t.getMessage());
    context.printMessage(message.toString(), true);
  }

}
