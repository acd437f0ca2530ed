/*
 * Three cases cover every boolean expression, since And and Or both land in
 * visitComplexExpression.
 */
package ch.veltavan.logicalexpression;

/**
 * Visitor of the kinds of {@link BooleanExpression}.
 * @param <R> the return type
 */
public interface IExpressionVisitor<R>
{
  R visitBinaryRelation(BinaryRelation relation);

  R visitNot(Not not);

  /**
   * @param isAnd <code>true</code> for an {@link And}, <code>false</code> for an {@link Or}
   */
  R visitComplexExpression(ComplexExpression expr, boolean isAnd);
}
