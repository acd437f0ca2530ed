package ch.veltavan.util;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Immutable description for a SDK object property such as a Variable, Persistent
 * Attribute, Parameter, or JavaBean property.
 */

public class PropertyDesc {
	/**
	 * Creates a new property description for the given name and 'is read
	 * only' status.
	 * 
	 * @param propertyName
	 * @param isReadOnly
	 */
	public PropertyDesc(String propertyName, boolean isReadOnly) {
		// This constructor leaves fDescr null, so getDescription returns null here; the
		// three-argument constructor stores "" for a null description instead.
		fName = propertyName;
		fIsReadOnly = isReadOnly;
	}

	/**
	 * Creates a new property description for the given name, 'is read only',
	 * and description.
	 * 
	 * @param propertyName
	 * @param isReadOnly
	 * @param descr
	 *            may be null
	 */
	public PropertyDesc(String propertyName, boolean isReadOnly, String descr) {
		fName = propertyName;
		fIsReadOnly = isReadOnly;
		fDescr = descr == null ? "" : descr;
	}

	/**
	 * Returns the name of the property.
	 * 
	 * @return
	 */
	public String getName() {
		return fName;
	}

	/**
	 * If the property is read only then it cannot be changed. Otherwise the
	 * property can be changed
	 * 
	 * @return
	 */
	public boolean isReadOnly() {
		return fIsReadOnly;
	}

	/**
	 * Returns the description of this property.
	 * 
	 * @return may be null.
	 */
	public String getDescription() {
		return fDescr;
	}
	
	@Override
	public String toString()
	{
		// Example: a read-only "amount" prints "amount (R)", a writable one "amount (R/W)".
		return fName+(fIsReadOnly?" (R)":" (R/W)");
	}
	
	/**
	 * Is this property equal.
	 * 
	 * @param obj
	 * @return true if obj is equal
	 */
	@Override
	public boolean equals(Object obj)
	{
		// Requires the exact class, so subclasses never equal a PropertyDesc. Only name and
		// read-only flag decide equality; the description is ignored.
		if (obj == null) 
		{
			return false;
		} else if (obj == this) 
		{
			return true;
		} else if (obj.getClass() == PropertyDesc.class) 
		{
			PropertyDesc other = (PropertyDesc) obj;
			return (new EqualsBuilder())
					.append(this.getName(), other.getName())
					.append(this.isReadOnly(), other.isReadOnly())
					.isEquals();
		} else {
			return false;
		}
	}

	/**
	 * Returns a hash code for this object.
	 * 
	 * @return hash code
	 */
	@Override
	public int hashCode()
	{
		// Hashes the same two fields as equals so equal instances hash alike; any field added to
		// one must go into both.
		return (new HashCodeBuilder())
				.append(this.getName())
				.append(this.isReadOnly())
				.hashCode();
	}

	private String fName;
	private boolean fIsReadOnly;
	private String fDescr;
}
