/*
 * Sends rollback-capable jobs to visitRollbackJob, so a visitor can tell them apart from plain
 * jobs.
 */
package ch.veltavan.job;

/**
 * Base of a job that is undone when it or a later job of its composite fails.
 */
public abstract class AbstractRollbackJobAction implements IJobAction, IRollbackJobAction
{
  @Override
  public void accept(IJobVisitor visitor) throws JobException
  {
    visitor.visitRollbackJob(this);
  }
}
