/*
 * Passes true, so visitors use one method for And and Or and tell them apart by the flag.
 */
package ch.veltavan.logicalexpression;

/**
 * True if all its arguments are true.
 */
public class And extends ComplexExpression
{
  public And(BooleanExpression... arguments)
  {
    super(arguments);
  }

  @Override
  public <TYPE> TYPE acceptVisitor(IExpressionVisitor<TYPE> visitor)
  {
    return visitor.visitComplexExpression(this, true);
  }
}
