/*
 * Appends through StringBuilder.append(Object), so a null value appears as the text null.
 */
package ch.veltavan.util.threadcontext;

class IvyThreadLocalDefaultFormatter implements IIvyThreadLocalFormatter
{
  @Override
  public void format(Object value, StringBuilder builder)
  {
    builder.append(value);
  }
}
