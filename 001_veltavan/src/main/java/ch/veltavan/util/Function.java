/*
 * Single-method interface mapping an A argument to a V result, marked for removal.
 */
package ch.veltavan.util;

@Deprecated(since="7.2", forRemoval=true)
public abstract interface Function<A, V>
{
  public abstract V eval(A arg);
}
