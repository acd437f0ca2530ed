package ch.veltavan.logicalexpression;

/**
 * An operand of a {@link BinaryRelation}.
 */
public abstract class Term
{
  /**
   * Implements the visitor pattern for terms.
   * @param <R> the return type of the visitor
   * @param termVisitor the visitor, must not be <code>null</code>
   * @return the result of the visitor
   */
  public abstract <R> R acceptVisitor(ITermVisitor<R> termVisitor);
}
