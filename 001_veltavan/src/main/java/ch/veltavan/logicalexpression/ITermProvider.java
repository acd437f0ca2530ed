/*
 * Supplies a Term to callers through a single getter method.
 */
package ch.veltavan.logicalexpression;

public interface ITermProvider
{
  public Term getTerm();
}
