package ch.veltavan.job;

/**
 * Simple executor which executes a IJobAction on its called.
 */
public interface IJobExecutor
{

  /**
   * Execute given job
   * @param job the job to execute 
   * @throws JobException  if an exception occurs during job execution
   */
  void execute(IJobAction job) throws JobException;

  /**
   * Abort job execution
   */
  void abort();

}
