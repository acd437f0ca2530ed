/*
 * One case per kind of term; list constants are the only kind.
 */
package ch.veltavan.logicalexpression;

/**
 * Visitor of the kinds of {@link Term}.
 * @param <R> the return type
 */
public interface ITermVisitor<R>
{
  R visitListConstant(ListConstant<?> listConstant);
}
