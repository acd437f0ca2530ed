/*
 * Groups jobs into one job; the two child lists are only filled here and read back by visitors
 * through the getters.
 */
package ch.veltavan.job;

import java.util.ArrayList;
import java.util.List;

/**
 * A job made of child jobs that run in the order they were added, and of "finally" jobs that run
 * afterwards whether the children succeeded or not.
 */
public class JobCompositeAction implements IJobAction
{
  private final String name;
  private final List<IJobAction> jobs = new ArrayList<>();
  private final List<IJobAction> finallyJobs = new ArrayList<>();

  public JobCompositeAction(String name)
  {
    this.name = name;
  }

  @Override
  public String getName()
  {
    return name;
  }

  /**
   * Returns this so calls can be chained; duplicates and nulls are kept as given.
   */
  public JobCompositeAction addJob(IJobAction job)
  {
    jobs.add(job);
    return this;
  }

  public JobCompositeAction addFinallyJob(IJobAction job)
  {
    finallyJobs.add(job);
    return this;
  }

  public IJobAction[] getJobs()
  {
    // Each call returns a new array, so a visitor cannot change the lists through it.
    return jobs.toArray(new IJobAction[jobs.size()]);
  }

  public IJobAction[] getFinallyJobs()
  {
    return finallyJobs.toArray(new IJobAction[finallyJobs.size()]);
  }

  /**
   * Runs the children with rollback, as {@link ExecutorVisitor} does.
   */
  @Override
  public void execute(JobContext context) throws JobException
  {
    // Running a composite is the same as visiting it with a new ExecutorVisitor for the context,
    // which reaches visitCompositeJob through accept.
    accept(new ExecutorVisitor(context));
  }

  @Override
  public void accept(IJobVisitor visitor) throws JobException
  {
    visitor.visitCompositeJob(this);
  }
}
