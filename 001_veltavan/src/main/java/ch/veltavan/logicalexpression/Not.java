package ch.veltavan.logicalexpression;

/**
 * The negation of an expression.
 */
public class Not extends BooleanExpression
{
  private BooleanExpression argument;

  public Not(BooleanExpression argument)
  {
    this.argument = argument;
  }

  public BooleanExpression getArgument()
  {
    return argument;
  }

  @Override
  public <TYPE> TYPE acceptVisitor(IExpressionVisitor<TYPE> visitor)
  {
    return visitor.visitNot(this);
  }
}
