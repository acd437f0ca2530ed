package ch.veltavan.logicalexpression;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * A complex expression is an expression with one ore more subexpressions.
 * Therefore all subclasses can be visited.
 */
public abstract class ComplexExpression extends BooleanExpression
{

  private ArrayList<BooleanExpression> arguments = new ArrayList<>();

  /**
   * default constructor
   * @param arguments subexpressions
   */
  public ComplexExpression(BooleanExpression... arguments)
  {
    super();
    // Arguments keep the given order. Null entries are added as they are.
    for (BooleanExpression argument : arguments)
    {
      add(argument);
    }
  }

  @SuppressWarnings("unchecked")
  @Override
  public Object clone()
  {
    // The copy gets its own list, so adding to or removing from it leaves this node unchanged. The
    // subexpressions themselves stay shared.
    ComplexExpression result = (ComplexExpression) super.clone();
    result.arguments = (ArrayList<BooleanExpression>) arguments.clone();
    return result;
  }

  /**
   * Adds the filter to the current node
   * @param argument the additional filter
   */
  public void add(BooleanExpression argument)
  {
    arguments.add(argument);
  }

  /**
   * Removes the given filter from the current node.
   * @param filter the filter to remove
   */
  public void remove(BooleanExpression filter)
  {
    // Removes only the first argument equal to the filter. Nothing changes if none matches.
    arguments.remove(filter);
  }

  /**
   * List of the subexpressions.
   * @return <code>List&lt;BooleanExpression&gt;</code> of itself not the parents.
   */
  public List<BooleanExpression> getMyArguments()
  {
    // Returns the live list, so changes made through it alter this node.
    return arguments;
  }

  /**
   * Provides the last added argument of this complex expression.
   * @return the last added argument of this complex expression
   */
  public BooleanExpression getLastArgument()
  {
    // Throws IndexOutOfBoundsException when there are no arguments.
    return arguments.get(arguments.size() - 1);
  }

  /**
   * Removes the last argument.
   * @return the last argument that was removed.
   */
  public BooleanExpression removeLastArgument()
  {
    // Throws IndexOutOfBoundsException when there are no arguments.
    return arguments.remove(arguments.size() - 1);
  }

  @Override
  public boolean equals(Object other)
  {
    if (this == other)
    {
      return true;
    }
    // Only the argument lists are compared, in order. The concrete subclass is not checked here.
    if (!(other instanceof ComplexExpression))
    {
      return false;
    }
    ComplexExpression object = (ComplexExpression) other;
    return new EqualsBuilder()
        .append(this.arguments, object.arguments)
        .isEquals();
  }

  @Override
  public int hashCode()
  {
    return new HashCodeBuilder()
        .append(this.arguments)
        .toHashCode();
  }

}
