/*
 * One method per kind of job; the accept method of each job picks the matching one.
 */
package ch.veltavan.job;

/**
 * Visits the kinds of jobs.
 */
public interface IJobVisitor
{
  void visitJob(IJobAction job) throws JobException;

  void visitRollbackJob(AbstractRollbackJobAction job) throws JobException;

  void visitCompositeJob(JobCompositeAction job) throws JobException;
}
