package ch.veltavan.logicalexpression;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * List constant, to store several {@link Constant}s of the same type
 * @param <T> this is the type of the list value
 * @see Constant
 */
public class ListConstant<T extends Term> extends Term
{

  private List<T> values;

  /**
   * Leaves values null.
   */
  protected ListConstant()
  {
  }

  public ListConstant(List<T> values)
  {
    // Copies the list, so later changes to the caller's list do not affect this constant.
    this.values = new ArrayList<>(values);
  }

  @Override
  public <R> R acceptVisitor(ITermVisitor<R> termVisitor)
  {
    return termVisitor.visitListConstant(this);
  }

  @Override
  public String toString()
  {
    StringBuilder builder = new StringBuilder();
    builder.append('(');
    // Elements are joined by their toString, e.g. values a and b give "(a, b)".
    builder.append(StringUtils.join(values, ", "));
    builder.append(')');
    return builder.toString();
  }

  /**
   * This list of values in an unmodifiable list.
   * @return the values
   */
  public List<T> getValues()
  {
    return Collections.unmodifiableList(values);
  }

  @SuppressWarnings("unchecked")
  @Override
  public boolean equals(Object other)
  {
    if (this == other)
    {
      return true;
    }
    if (!(other instanceof ListConstant<?>))
    {
      return false;
    }
    // The unchecked cast has no effect on the result, because only the value lists are compared.
    // Constants of different element types are equal when their lists are.
    ListConstant<T> object = (ListConstant<T>) other;
    return new EqualsBuilder()
        .append(this.values, object.values)
        .isEquals();
  }

  @Override
  public int hashCode()
  {
    return new HashCodeBuilder()
        .append(this.values)
        .toHashCode();
  }

}
