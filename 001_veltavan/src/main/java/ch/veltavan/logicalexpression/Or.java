/*
 * Passes false to visitComplexExpression, the method And calls with true.
 */
package ch.veltavan.logicalexpression;

/**
 * True if any of its arguments is true.
 */
public class Or extends ComplexExpression
{
  public Or(BooleanExpression... arguments)
  {
    super(arguments);
  }

  @Override
  public <TYPE> TYPE acceptVisitor(IExpressionVisitor<TYPE> visitor)
  {
    return visitor.visitComplexExpression(this, false);
  }
}
