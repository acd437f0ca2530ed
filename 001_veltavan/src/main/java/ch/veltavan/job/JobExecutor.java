/*
 * Passes a job to an ExecutorVisitor and forwards abort to the visitor's context, which stops a
 * composite before its next child.
 */
package ch.veltavan.job;

/**
 * Simple executor which executes a IJobAction on its called.
 */
public class JobExecutor implements IJobExecutor
{
  private final ExecutorVisitor executor;
 
  public JobExecutor(JobContext context)
  {
  	this.executor = new ExecutorVisitor(context);
  }
  
  public JobExecutor(ExecutorVisitor executor)
  {
    this.executor = executor;
  }
  
  @Override
  public void abort()
  {
    executor.getContext().abort();
  }

  @Override
  public void execute(IJobAction job) throws JobException
  {
    job.accept(this.executor);
  }

}
