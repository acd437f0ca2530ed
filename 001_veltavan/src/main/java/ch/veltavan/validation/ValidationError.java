package ch.veltavan.validation;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * A validation error (message string). Note that an error is always
 * associated with a certain range, even if start and end are the same.
 */
public class ValidationError implements Comparable<ValidationError>
{
  public final String message;
  public final int start;
  public final int end;

  public final static java.util.List<ValidationError> EMPTY = new ArrayList<ValidationError>();

  /**
   * Initializes a ValidationError
   */
  public ValidationError(final String msg, final int start, final int end)
  {
    // Checked only when assertions are enabled; the rest of the class relies on message being
    // non-null.
    assert (msg != null) : "Parameter _message must not be null";
    this.message = msg;
    this.start = start;
    this.end = end;
  }

  /**
   * Convenient method which returns just the message out of an array of
   * validation errors.
   * 
   * @param errors
   * @return the validation error message for a list of errors
   */
  public static String getErrorMessage(final ValidationError[] errors)
  {
    assert (errors != null) : "Parameter errors must not be null";
    StringBuilder msgBuilder = new StringBuilder();
    for (ValidationError e : errors)
    {
      // Messages are joined with no separator, and an empty array yields an empty string.
      msgBuilder.append(e.message);
    }
    return msgBuilder.toString();
  }

  /**
   * @return the message and position of this Validation error.
   */
  @Override
  public String toString()
  {
    // The range is shown only when it is not empty; ("x", 3, 7) prints "x (3->7)".
    if (start != end)
    {
      return message + " (" + start + "->" + end + ")";
    }
    else
    {
      return message;
    }
  }

  /**
   * Easy way to generate a list with a single element.
   * 
   * @param ve
   *          Validation error
   * @return list with a single element
   */
  public static java.util.List<ValidationError> single(ValidationError ve)
  {
    ArrayList<ValidationError> res = new ArrayList<ValidationError>(1);
    res.add(ve);
    return res;
  }

  /**
   * Easy to use method to create a tooltip message based on a list of
   * considered validation errors
   * 
   * @param errors
   * @return string with messages of all, or null if there are none
   */
  public static String createToolTip(java.util.List<ValidationError> errors)
  {
    // A null or empty list gives null, not an empty string. Every message ends with a newline, the
    // last one too, so ["a", "b"] gives "a\nb\n".
    if (errors != null && !errors.isEmpty())
    {
      StringBuilder sb = new StringBuilder();
      for (ValidationError ve : errors)
      {
        sb.append(ve.message);
        sb.append("\n");
      }
      return sb.toString();
    }
    else
    {
      return null;
    }

  }

  @Override
  public boolean equals(Object obj)
  {
    if (!(obj instanceof ValidationError))
    {
      return false;
    }
    ValidationError other = (ValidationError) obj;
    // Equality uses message, start and end, the same fields hashCode uses; keep the two in step.
    return new EqualsBuilder()
            .append(this.message, other.message)
            .append(this.start, other.start)
            .append(this.end, other.end).isEquals();
  }
  
  @Override
  public int hashCode()
  {
    return new HashCodeBuilder().append(this.message).append(this.start).append(this.end).toHashCode();
  }

  /**
   * Easy to use static method to create a list which contains a single
   * validation error for the range specified.
   * 
   * @param message
   * @param start
   *          start index (0 initial)
   * @param end
   *          end index (0 initial)
   * @return a list which contains a single validation error
   */
  public static List<ValidationError> single(String message, int start, int end)
  {
    return single(new ValidationError(message, start, end));
  }

  @Override
  public int compareTo(ValidationError o)
  {
    // higher start index first
    if (this.start != o.start)
    {
      // Sorts by descending start, so an error at 5 comes before one at 2. Ties fall through to
      // end and then message, which keeps the order consistent with equals.
      return o.start - this.start;
    }
    // then higher end index first

    if (this.end != o.end)
    {
      return o.end - this.end;
    }
    // use the message as last discriminator
    return this.message.compareTo(o.message);
  }
}
