/*
 * Single-method callback that appends the text of a value to a builder.
 */
package ch.veltavan.util.threadcontext;

/**
 * Writes a thread local's value into a log or dump line.
 */
public interface IIvyThreadLocalFormatter
{
  void format(Object value, StringBuilder builder);
}
