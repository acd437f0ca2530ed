/*
 * Lets an object write a text form of itself into a caller's StringBuilder.
 */
package ch.veltavan.util;

public abstract interface Inspectable
{
  public abstract void appendTo(StringBuilder builder);
}
