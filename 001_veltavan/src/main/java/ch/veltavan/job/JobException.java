/*
 * Checked exception for a failed job; the cause constructor wraps the underlying error.
 */
package ch.veltavan.job;

/**
 * A job failed.
 */
public class JobException extends Exception
{
  private static final long serialVersionUID = 1L;

  public JobException()
  {
    super();
  }

  public JobException(Throwable cause)
  {
    super(cause);
  }
}
