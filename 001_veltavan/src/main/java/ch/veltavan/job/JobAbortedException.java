package ch.veltavan.job;

/**
 * This job was aborted
 * 
 *
 */
public class JobAbortedException extends JobException
{
	/**
	 * A fixed value keeps serialized instances compatible.
	 */
	private static final long serialVersionUID = 7013718104722052244L;
}
