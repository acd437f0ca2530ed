package ch.veltavan.util;

/**
 * Exception that is thrown if the creation of an object failed.
 */
public class ObjectCreationFailedException extends IvyException
{
	/**
	 * Fixed serialization id; keep it unchanged so serialized instances stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructs an <code>ObjectCreationFailedException</code> with the specified detail
	 * message.
	 * 
	 * @param msg
	 *            the detail message.
	 */
	public ObjectCreationFailedException(String msg)
	{
		super(msg);
	}

	/**
	 * Constructs an <code>ObjectCreationFailedException</code> with the specified cause.
	 * 
	 * @param cause
	 *            the cause.
	 */
	public ObjectCreationFailedException(Throwable cause)
	{
		super(cause);
	}

	/**
	 * Constructs an <code>ObjectCreationFailedException</code> with the specified detail
	 * message and cause.
	 * 
	 * @param msg
	 *            the detail message.
	 * 
	 * @param cause
	 *            the cause.
	 */
	public ObjectCreationFailedException(String msg, Throwable cause)
	{
		// Passing both on keeps the creation failure text together with the original cause and its
		// stack trace.
		super(msg, cause);
	}

}
