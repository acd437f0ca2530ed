package ch.veltavan.logicalexpression;

/**
 * Base of a hierarchical tree structure of boolean-expressions.<BR>
 * The {@link BooleanExpression} can be used to manage complex boolean expressions
 * with several filters.
 * @see IExpressionVisitor
 */
public abstract class BooleanExpression implements Cloneable
{
  /**
   * This is a shallow copy of the fields. Subclasses that hold collections must copy them too, as
   * ComplexExpression does.
   */
  @Override
  public Object clone()
  {
    try
    {
      return super.clone();
    }
    catch (CloneNotSupportedException ex)
    {
      return null;
    }
  }

  /**
   * Implements the visitor pattern for the boolean expression.
   * @param <TYPE> the return type of the visitor
   * @param visitor the visitor interface, must not be <code>null</code>.
   * @return the defined <code>TYPE</code>
   */
  public abstract <TYPE> TYPE acceptVisitor(IExpressionVisitor<TYPE> visitor);

  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    // Uses "&&", "||" and "!" as the AND, OR and NOT symbols.
    acceptVisitor(new ExpressionToStringVisitor(sb, "&&", "||", "!"));
    return sb.toString();
  }

}
