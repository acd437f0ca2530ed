/*
 * Runs job trees through JobExecutor with a ConsoleExecutorVisitor that prints into in-memory
 * streams. The tests check execution order, rollback, finally jobs, abort and console formatting.
 * A JobCompositeAction runs its children in order; when one fails, the finished rollback jobs are
 * undone newest first and then the finally jobs run. The trace list records each execute and
 * rollback, so the order can be compared with the printed output.
 */
package ch.veltavan.job;

import ch.veltavan.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Assert;
import org.junit.Test;

public class TestJobs
{
  private final List<String> trace = new ArrayList<>();
  private final ByteArrayOutputStream out = new ByteArrayOutputStream();
  private final ByteArrayOutputStream err = new ByteArrayOutputStream();
  /**
   * Job names and info lines go to out; warnings go to err, as the multi-line test shows.
   */
  private final ConsoleExecutorVisitor visitor = new ConsoleExecutorVisitor(new PrintStream(out, true), new PrintStream(err, true));

  /**
   * Builds a plain job that records its run, logs one info line and throws if asked; it has no
   * rollback.
   */
  private IJobAction job(String name, boolean fail)
  {
    return new IJobAction()
    {
      @Override
      public String getName()
      {
        return name;
      }

      @Override
      public void execute(JobContext context) throws JobException
      {
        trace.add("run " + name);
        context.getLogger().info("did {0}", name);
        if (fail)
        {
          throw new JobException(new IllegalStateException(name + " failed"));
        }
      }

      @Override
      public void accept(IJobVisitor jobVisitor) throws JobException
      {
        jobVisitor.visitJob(this);
      }
    };
  }

  /**
   * Builds a rollback-capable job that only records its run and undo steps in the trace.
   */
  private IJobAction undoable(String name)
  {
    return new AbstractRollbackJobAction()
    {
      @Override
      public String getName()
      {
        return name;
      }

      @Override
      public void execute(JobContext context)
      {
        trace.add("run " + name);
      }

      @Override
      public void rollback(JobContext context)
      {
        trace.add("undo " + name);
      }
    };
  }

  @Test
  public void compositeRollsBackNewestFirstAndAborts() throws Exception
  {
    JobCompositeAction install = new JobCompositeAction("install")
            .addJob(undoable("copy"))
            .addJob(new JobCompositeAction("configure").addJob(undoable("write")))
            .addJob(job("start", true))
            .addFinallyJob(job("cleanup", false));
    JobExecutor executor = new JobExecutor(visitor);
    try
    {
      executor.execute(install);
      Assert.fail();
    }
    catch (JobException ex)
    {
      Assert.assertEquals("start failed", ex.getCause().getMessage());
    }
    // The failing "start" job has no rollback, so "write" in the nested composite is undone before
    // "copy", and "cleanup" runs last.
    Assert.assertEquals(List.of("run copy", "run write", "run start", "undo write", "undo copy", "run cleanup"), trace);
    // Each nesting level adds one dash before ">", and rollbacks print "-Rollback>". Log lines are
    // indented by the level plus two spaces: three spaces at level 1 here, two at level 0 in the
    // next test.
    Assert.assertEquals("> install\n-> copy\n-> configure\n--> write\n-> start\n"
            + "   [info] did start\n"
            + "-Rollback> write\n-Rollback> copy\n"
            + "-> cleanup\n   [info] did cleanup\n", out.toString());

    trace.clear();
    out.reset();
    // After abort the executor still prints the composite's name, but it throws
    // JobAbortedException before any child runs.
    executor.abort();
    try
    {
      executor.execute(new JobCompositeAction("after abort").addJob(undoable("never")));
      Assert.fail();
    }
    catch (JobAbortedException ex)
    {
      Assert.assertTrue(trace.isEmpty());
    }
    Assert.assertEquals("> after abort\n", out.toString());
  }

  @Test
  public void levelIsRestoredAfterAFailedComposite() throws Exception
  {
    JobExecutor executor = new JobExecutor(visitor);
    try
    {
      executor.execute(new JobCompositeAction("outer").addJob(job("broken", true)));
      Assert.fail();
    }
    catch (JobException ex)
    {
      // expected
    }
    out.reset();
    executor.execute(job("next", false));
    // The name prints at level 0 as "> next", which shows that the failed composite's level
    // increase was undone.
    Assert.assertEquals("> next\n  [info] did next\n", out.toString());
  }

  @Test
  public void multiLineNamesAndMessagesKeepTheirLineBreaks()
  {
    ConsoleJobContext context = visitor.getMyContext();
    // Moves to level 1 so that the indentation of continuation lines is visible.
    context.increaseSubJobActionLevel();
    context.printJobName("first\nsecond");
    context.printRollbackJobName("undo\nmore");
    context.getLogger().warn("line1\nline2");
    context.progress(1, 3, "step {0}\nof {1}", 1, 3);
    // Continuation lines keep their line breaks and are indented under their first line; progress
    // 1 of 3 prints as 33%.
    Assert.assertEquals("-> first\n   second\n-Rollback> undo\n        more\n    33% step 1\n   of 3\n", out.toString());
    Assert.assertEquals("   [warn] line1\n   line2\n", err.toString());
  }

  @Test
  public void failingFinallyJobIsNamed() throws Exception
  {
    StringWriter log = new StringWriter();
    // A log4j appender captures the executor's log, because a failing finally job is logged and
    // execute still returns normally.
    Logger logger = Logger.getLogger("ch.veltavan.job");
    WriterAppender appender = new WriterAppender(new SimpleLayout(), log);
    logger.addAppender(appender);
    try
    {
      // NoOpJobContext prints nothing, so the appender is the only output that is checked.
      new JobExecutor(new NoOpJobContext()).execute(new JobCompositeAction("composite").addFinallyJob(new IJobAction()
      {
        @Override
        public String getName()
        {
          return "finally";
        }

        @Override
        public void execute(JobContext context) throws JobException
        {
          throw new JobException();
        }

        @Override
        public void accept(IJobVisitor jobVisitor) throws JobException
        {
          jobVisitor.visitJob(this);
        }

        @Override
        public String toString()
        {
          return getName();
        }
      }));
    }
    finally
    {
      logger.removeAppender(appender);
    }
    Assert.assertTrue(log.toString(), log.toString().startsWith("ERROR - Finally job finally has thrown an exception"));
  }
}
