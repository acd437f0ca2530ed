/*
 * Formats a stack list from top to bottom, writing '<' between entries and formatting each with
 * the entry formatter; e.g. [a, b, c] gives c<b<a with the default formatter.
 */
package ch.veltavan.util.threadcontext;

import java.util.List;

class IvyThreadLocalStackFormatter implements IIvyThreadLocalFormatter
{
  private final IIvyThreadLocalFormatter entryFormatter;

  public IvyThreadLocalStackFormatter(IIvyThreadLocalFormatter entryFormatter)
  {
    this.entryFormatter = entryFormatter;
  }

  @Override
  public void format(Object value, StringBuilder builder)
  {
    List<?> stack = (List<?>) value;
    boolean first = true;
    if (stack != null)
    {
      for (int pos = stack.size() - 1; pos >= 0; pos--)
      {
        if (!first)
        {
          builder.append('<');
        }
        entryFormatter.format(stack.get(pos), builder);
        first = false;
      }
    }
    else
    {
      // A missing stack is written as the text null.
      builder.append(stack);
    }
  }
}
