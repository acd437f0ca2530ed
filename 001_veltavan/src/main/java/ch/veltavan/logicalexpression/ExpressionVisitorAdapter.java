/*
 * Default traversal: relations, negations and complex expressions are walked down, but terms are
 * not, because visitTerm returns without calling the term's visitor. The results of child visits
 * are dropped.
 */
package ch.veltavan.logicalexpression;

/**
 * Walks the whole expression tree and returns <code>null</code>; subclasses override what they
 * need.
 * @param <R> the return type
 */
public class ExpressionVisitorAdapter<R> implements IExpressionVisitor<R>
{
  @Override
  public R visitBinaryRelation(BinaryRelation relation)
  {
    visitTerm(relation.getFirstTerm());
    visitTerm(relation.getSecondTerm());
    return null;
  }

  @Override
  public R visitNot(Not not)
  {
    not.getArgument().acceptVisitor(this);
    return null;
  }

  /**
   * Visits each argument and calls {@link #between(boolean)} between two of them.
   */
  @Override
  public R visitComplexExpression(ComplexExpression expr, boolean isAnd)
  {
    boolean first = true;
    // For n arguments between runs n - 1 times, e.g. And(a, b, c) visits a, between(true), b,
    // between(true), c.
    for (BooleanExpression argument : expr.getMyArguments())
    {
      if (!first)
      {
        between(isAnd);
      }
      first = false;
      argument.acceptVisitor(this);
    }
    return null;
  }

  /**
   * Called between two arguments of a complex expression.
   * @param isAnd <code>true</code> for an {@link And}, <code>false</code> for an {@link Or}
   */
  public void between(boolean isAnd)
  {
  }

  /**
   * Not part of IExpressionVisitor; only visitBinaryRelation calls it here.
   */
  public R visitTerm(Term term)
  {
    return null;
  }
}
