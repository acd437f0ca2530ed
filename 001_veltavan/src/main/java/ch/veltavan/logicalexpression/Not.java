/*
 * Wraps one expression; equality and hash code come from that argument alone, so two Not objects
 * around equal expressions are equal.
 */
package ch.veltavan.logicalexpression;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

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

  @Override
  public boolean equals(Object other)
  {
    if (this == other)
    {
      return true;
    }
    if (!(other instanceof Not))
    {
      return false;
    }
    Not object = (Not) other;
    // EqualsBuilder compares with the argument's equals and treats two null arguments as equal.
    return new EqualsBuilder()
        .append(this.argument, object.argument)
        .isEquals();
  }

  @Override
  public int hashCode()
  {
    // Uses the same field as equals, so equal Not objects get equal hash codes.
    return new HashCodeBuilder()
        .append(this.argument)
        .toHashCode();
  }
}
