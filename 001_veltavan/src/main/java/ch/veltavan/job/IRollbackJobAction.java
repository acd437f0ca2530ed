/*
 * The undo contract, which AbstractRollbackJobAction implements next to IJobAction.
 */
package ch.veltavan.job;

/**
 * A job that can undo what it did.
 */
public interface IRollbackJobAction
{
  String getName();

  /**
   * Undoes the job after it or a later job failed.
   */
  void rollback(JobContext context) throws JobException;
}
