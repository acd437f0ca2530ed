package ch.veltavan.util;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/** Represents a property object, bundling the name, the access method and the value. **/
public class PropertyValue<T> extends PropertyDesc
{
  /** The value of the property. **/
  private T fValue;

  /** Creates a new property object. **/
  public PropertyValue(String propertyName, T propertyValue, boolean isReadOnly)
  {
    super(propertyName, isReadOnly);
    fValue = propertyValue;
  }
  
  /** Creates a new property object. **/
  public PropertyValue(String propertyName, T propertyValue, boolean isReadOnly, String description)
  {
    super(propertyName, isReadOnly, description);
    fValue = propertyValue;
  }

  /** Returns the value of the property. Can be <code>null</code>. **/
  public T getValue()
  {
    return fValue;
  }

  /** Selects the string value from the property. **/
  public String getStringValue()
  {
    return fValue == null ? null : fValue.toString();
  }

  /** Returns a compact string representation of the object. **/
  public String toString()
  {
    StringBuilder sb = new StringBuilder(String.valueOf(super.toString()));
    sb.append(" = ");
    sb.append(fValue);
    return sb.toString();
  }
    

  /**
   * Returns whether this object is equals to the given object.
   * @param anObject the object to be compared for equality with
   * @return boolean
   */
  @Override
  public boolean equals(Object anObject)
  {
    // The description is not compared, so values that differ only in description are equal.
    if (anObject == null)
    {
      return false;
    }
    if (anObject == this)
    {
      return true;
    }
    // This is an exact class check, so an instance of a subclass is never equal to a
    // PropertyValue, even with the same fields.
    if (anObject.getClass() == PropertyValue.class)
    {
      PropertyValue<?> other = (PropertyValue<?>) anObject;
      return new EqualsBuilder()
      .append(getName(), other.getName())
      .append(isReadOnly(), other.isReadOnly())
      .append(getValue(), other.getValue()).isEquals();
    }
    return false;
  }

  /**
   * Returns the hash code of this object. Two equal objects have the same hash code.
   * @return int
   */
  @Override
  public int hashCode()
  {
    // Uses the same three fields as equals, so objects that are equal always get the same hash
    // code.
    return new HashCodeBuilder()
    .append(getName())
    .append(isReadOnly())
    .append(fValue).hashCode();
  }
}
