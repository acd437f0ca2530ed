/*
 * The job contract: a name, a run step that reports failure by JobException, and double dispatch
 * to an IJobVisitor.
 */
package ch.veltavan.job;

/**
 * A job that an {@link IJobExecutor} runs.
 */
public interface IJobAction
{
  String getName();

  /**
   * @param context the context the job runs in
   * @throws JobException if the job fails
   */
  void execute(JobContext context) throws JobException;

  /**
   * Calls the method of the visitor that matches the kind of this job.
   */
  void accept(IJobVisitor visitor) throws JobException;
}
