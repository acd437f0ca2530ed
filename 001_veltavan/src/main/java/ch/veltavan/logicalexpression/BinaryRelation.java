package ch.veltavan.logicalexpression;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Represent a binary relation between two defined terms
 */
public class BinaryRelation extends BooleanExpression
{
  private RelationalOperator oper;
  private Term first;
  private Term second;

  /**
   * Leaves the operator and both operands null.
   */
  protected BinaryRelation()
  {
  }

  /**
   * Creates a fully specified term.
   * @param first the left side operand
   * @param operator the relational operator
   * @param second the right side operand
   */
  public BinaryRelation(Term first, RelationalOperator operator, Term second)
  {
    this.first = first;
    oper = operator;
    this.second = second;
  }

  /**
   * Provides the relation between the left and the right side operand.
   * @return the relational operator
   */
  public RelationalOperator getOperator()
  {
    return oper;
  }

  /**
   * Provides the left side operand of the binary relation.
   * @return the left side operand
   */
  public Term getFirstTerm()
  {
    return first;
  }

  /**
   * Sets the left side operand of the binary relation.
   * @param term the left side operand
   */
  public void setFirstTerm(Term term)
  {
    first = term;
  }

  /**
   * Provides the right side operand of the binary relation.
   * @return the right side operand
   */
  public Term getSecondTerm()
  {
    return second;
  }

  /**
   * Sets the right side operand of the binary relation.
   * @param term the right side operand
   */
  public void setSecondTerm(Term term)
  {
    second = term;
  }

  @Override
  public <R> R acceptVisitor(IExpressionVisitor<R> visitor)
  {
    return visitor.visitBinaryRelation(this);
  }

  @Override
  public boolean equals(Object other)
  {
    if (this == other)
    {
      return true;
    }
    // Any subclass instance passes this check, so equality rests only on the two operands and the
    // operator. Null fields compare equal to null.
    if (other instanceof BinaryRelation)
    {
      BinaryRelation object = (BinaryRelation) other;
      return new EqualsBuilder()
          .append(this.first, object.first)
          .append(this.oper, object.oper)
          .append(this.second, object.second)
          .isEquals();
    }
    return false;
  }

  /**
   * Hashes the same three fields that equals compares, so equal relations hash alike. A setter
   * changes the hash, so do not change an operand while the relation sits in a hash-based
   * collection.
   */
  @Override
  public int hashCode()
  {
    return new HashCodeBuilder()
        .append(this.first)
        .append(this.oper)
        .append(this.second)
        .toHashCode();
  }

  /**
   * creates a new expression with a equal-relation ("=")
   *
   * @return the equal expression-builder
   */
  @SuppressWarnings("javadoc")
  public static Builder equal()
  {
    // Only the operator is preset. Operands left unset stay null in the built relation.
    return new Builder().operator(RelationalOperator.EQUAL);
  }

  public static class Builder
  {
    private RelationalOperator operator;
    private Term first;
    private Term second;

    public Builder operator(RelationalOperator operator)
    {
      this.operator = operator;
      return this;
    }

    public Builder first(Term first)
    {
      this.first = first;
      return this;
    }

    public Builder second(Term second)
    {
      this.second = second;
      return this;
    }

    /**
     * Each call builds a new relation from the current fields, so the builder can be reused.
     */
    public BinaryRelation toBinaryRelation()
    {
      return new BinaryRelation(first, operator, second);
    }

  }
}
