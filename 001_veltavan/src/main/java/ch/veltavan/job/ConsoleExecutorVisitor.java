package ch.veltavan.job;

import java.io.PrintStream;

/**
 * This visitor prints the names of the jobs it executes.
 */
public class ConsoleExecutorVisitor extends ExecutorVisitor
{
  public ConsoleExecutorVisitor(PrintStream out, PrintStream err)
  {
    super(new ConsoleJobContext(out, err));
  }

  public ConsoleExecutorVisitor(boolean silent)
  {
    super(new ConsoleJobContext(silent));
  }

  public ConsoleExecutorVisitor()
  {
    this(false);
  }
  
  /**
   * This cast always holds, since every constructor passes a ConsoleJobContext.
   */
  public ConsoleJobContext getMyContext()
  {
    return (ConsoleJobContext)getContext();
  }

  @Override
  public void visitJob(IJobAction job) throws JobException
  {
    getMyContext().printJobName(job.getName());
    super.visitJob(job);
  }

  @Override
  protected void rollbackJob(IRollbackJobAction job)
  {
  	getMyContext().printRollbackJobName(job.getName());
    super.rollbackJob(job);
  }

  @Override
  public void visitCompositeJob(JobCompositeAction job) throws JobException
  {
    getMyContext().printJobName(job.getName());
    // The composite's name prints at the parent's depth. Its children print one dash deeper until
    // the level is lowered again, also when a child fails.
    getMyContext().increaseSubJobActionLevel();
    try
    {
      super.visitCompositeJob(job);
    }
    finally
    {
      getMyContext().decreaseSubJobActionLevel();
    }
  }
}
