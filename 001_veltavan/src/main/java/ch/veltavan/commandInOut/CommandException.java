/*
 * Signals command input the scanner cannot read, and only this package can create one.
 */
package ch.veltavan.commandInOut;

import ch.veltavan.util.IvyException;

@SuppressWarnings("javadoc")
public class CommandException extends IvyException
{
  private static final long serialVersionUID = 1L;

  CommandException()
  {
  }

  CommandException(String msg)
  {
    super(msg);
  }
}
