/*
 * Executes a job tree by visiting it. A composite runs its children in order and records each that
 * finished; if one fails, the recorded children are rolled back in reverse order through
 * RollbackVisitor, and the composite's finally jobs run whether or not a child failed. Failures
 * other than JobException are wrapped in one before being rethrown, and an aborted context stops a
 * composite before its next child.
 */
package ch.veltavan.job;

import ch.veltavan.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * This executor does execute a job and runs rollback 
 * method if jobs go wrong.
 *
 */
public class ExecutorVisitor implements IJobVisitor
{
  private static final Logger LOGGER = Logger.getPackageLogger(ExecutorVisitor.class);
  private final JobContext context;

  public ExecutorVisitor(JobContext context)
  {
    this.context = context;
  }

  @Override
  public void visitJob(IJobAction job) throws JobException
  {
    job.execute(context);
  }
  
  private void rollback(List<IJobAction> executedJobs)
  {
    IJobVisitor rollbackVisitor = new RollbackVisitor();
  
    // Starting at the end walks the list backwards, so [A, B, C] is rolled back as C, B, A; each
    // failure is logged so the remaining jobs are still rolled back.
    ListIterator<IJobAction> it = executedJobs.listIterator(executedJobs.size());
    while (it.hasPrevious())
    {
      IJobAction job = it.previous();
      try
      {
        job.accept(rollbackVisitor);
      }
      catch(Throwable ex)
      {
        LOGGER.fatal("Exception occured during rollback of executed jobs", ex);
      }
    }
  }

  /**
   * Rollback failures are logged and swallowed. ConsoleExecutorVisitor overrides this to print the
   * job name first.
   */
  protected void rollbackJob(IRollbackJobAction job)
  {
    try
    {
      job.rollback(context);
    }
    catch(Throwable ex)
    {
      LOGGER.error("Job {0} has thrown an exception during rollback", ex, job);
    }
  }

  @Override
  public void visitRollbackJob(AbstractRollbackJobAction job) throws JobException
  {
    try
    {
      // Calls through this so subclass overrides of visitJob also apply here. A failing job undoes
      // itself before the exception leaves.
      visitJob(job);
    }
    catch(JobException ex)
    {
      rollbackJob(job);
      throw ex;
    }
    catch (Throwable ex)
    {
      rollbackJob(job);
      throw new JobException(ex);
    }
  }

  @Override
  public void visitCompositeJob(JobCompositeAction job) throws JobException
  {
    List<IJobAction> executedJobs = new ArrayList<IJobAction>();
    try
    {
      for(IJobAction childJob : job.getJobs())
      {
        // Throws JobAbortedException once abort was called; as a JobException it triggers rollback
        // of the children already done.
        context.isAborted();
        childJob.accept(this);
        // Recorded only after accept returns, so the failing child is not in the list.
        executedJobs.add(childJob);
      }
    }
    catch(JobException ex)
    {
      rollback(executedJobs);
      throw ex;
    }
    catch (Throwable ex)
    {
      rollback(executedJobs);
      throw new JobException(ex);
    }
    finally
    {
      // Finally jobs run after success and after failure; their exceptions are only logged, so the
      // original exception still propagates.
      for(IJobAction childJob : job.getFinallyJobs())
      {
        try
        {
        	childJob.accept(this);
        }
        catch(Throwable ex)
        {
          LOGGER.error("Finally job {0} has thrown an exception", ex, childJob);
        }
        executedJobs.add(childJob);
      }
    }
  }

  /**
   * @return job context to execute the jobs in
   */
  public JobContext getContext()
  {
    return context;
  }

  /**
   * This visitor additionally runs all finally jobs on roll-back.
   */
  class RollbackVisitor implements IJobVisitor
  {
    /**
     * A plain job has nothing to undo.
     */
    @Override
    public void visitJob(IJobAction job)
    {
    }

    @Override
    public void visitRollbackJob(AbstractRollbackJobAction job)
    {
      rollbackJob(job);
    }

    @Override
		public void visitCompositeJob(JobCompositeAction job)
    {
      // Undoes the finally jobs, then every child, each list in reverse order, whether or not that
      // child ran.
      IJobAction[] jobs = job.getFinallyJobs();
      for (int pos = jobs.length - 1; pos >= 0; pos--)
      {
        try
        {
          jobs[pos].accept(this);
        }
        catch(Throwable ex)
        {
          LOGGER.fatal("Exception occured during rollback of executed jobs", ex);
        }
      }

      jobs = job.getJobs();
      for (int pos = jobs.length - 1; pos >= 0; pos--)
      {
        try
        {
          jobs[pos].accept(this);
        }
        catch(Throwable ex)
        {
          LOGGER.fatal("Exception occured during rollback of executed jobs", ex);
        }
      }
    }
    
  }

}
