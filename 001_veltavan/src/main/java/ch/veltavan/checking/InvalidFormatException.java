package ch.veltavan.checking;

import ch.veltavan.util.IvyRuntimeException;

/**
 * This exception is used to indicate that a given object has an invalid format.
 */
public class InvalidFormatException extends IvyRuntimeException
{
  /** Default version ID. */
  private static final long serialVersionUID = -546411514745435874L;
    /** The object with invalid format. */
	private Object invalidObject;

    /**
     * Constructs an InvalidFormatException with no detail message.
     */
    public InvalidFormatException()
    {
        super();
    }
    
    /**
     * Constructs an InvalidFormatException with the given object and a generic message.
     *
     * @param invalid The invalid object (prototype).
     */
    public InvalidFormatException(Object invalid)
    {
        // The object is joined by string concatenation, so null shows as "<null>".
        super("<" + invalid + "> has wrong format.");
        this.invalidObject = invalid;
    }
    
    /**
     * Constructs an InvalidFormatException with the specified object and format name.
     * It will combine a message with the object, and the format name like
     * {@code <[invalid]> didn't match format: <[formatName]>}.
     *
     * @param invalid The object which does not match the format (prototype).
     * @param formatName Errored format identifier.
     */
    public InvalidFormatException(final Object invalid, final String formatName)
    {
      this (invalid, formatName, null);
    }

    /**
     * Constructs an InvalidFormatException with the specified object and format name.
     * It will combine a message with the object, the format name and the optional reason like
     * {@code <[invalid]> didn't match format: <[formatName]>. Reason: [reason]}.
     *
     * @param invalid The object which does not match the format (prototype).
     * @param formatName Errored format identifier.
     * @param reason optional reason
     */
    public InvalidFormatException(final Object invalid,
                                  final String formatName,
                                  final String reason)
    {
        // E.g. invalid "a b", format "Id", reason "blank" gives "<a b> didn't match format: <Id>.
        // Reason: blank". A null reason drops the suffix.
        super("<" + invalid + "> didn't match format: <" + formatName + ">" + (reason == null ? "" : ". Reason: "+reason));
        this.invalidObject = invalid;
    }
    
    /**
     * Get the invalid input (prototype!) object.
     *
     * @return Invalid object.
     */
    public Object getInvalidObject()
    {
        return invalidObject;
    }
}
