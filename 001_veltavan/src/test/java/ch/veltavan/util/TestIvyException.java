/*
 * Checks that an IvyRuntimeException captures the thread-context values that exist when it is
 * created, and that these values appear in ExceptionUtil output and in the log layout. It also
 * walks IvyThreadContext through thread locals, a thread-local stack, saving and restoring a
 * memento, dumping, resetting and removal. Each test clears the thread context in a finally block,
 * so values do not leak into other tests run on the same thread.
 */
package ch.veltavan.util;

import ch.veltavan.log.layout.IvyLog4jLayout;
import ch.veltavan.util.threadcontext.IIvyThreadLocal;
import ch.veltavan.util.threadcontext.IIvyThreadLocalStack;
import ch.veltavan.util.threadcontext.IvyThreadContext;

import java.util.Arrays;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Assert;
import org.junit.Test;

public class TestIvyException
{
  @Test
  public void testThreadContextIsCapturedAndPrinted()
  {
    IIvyThreadLocal<String> request = IvyThreadContext.createNewIvyThreadLocalReplaceExisting("request", true);
    IvyRuntimeException exception;
    request.set("req-17");
    try
    {
      // The value is removed in finally before any assertion runs, so the checks below only pass
      // if the exception copied it when it was created.
      throw new IvyRuntimeException("failed");
    }
    catch (IvyRuntimeException ex)
    {
      exception = ex;
    }
    finally
    {
      request.remove();
    }

    Assert.assertEquals("req-17", exception.getThreadLocalValue("request"));
    Assert.assertEquals("request=req-17", ExceptionUtil.getThreadContext(exception));
    // With a list naming only "other", the request value is left out, and the output starts with
    // the error id.
    Assert.assertEquals("Error Id: " + exception.getId() + ", Context: ",
            ExceptionUtil.getThreadContext(exception, false, Arrays.asList("other"), true));
    // Wrapping the exception in a plain Exception still gives back the id of the cause instead of
    // a new one.
    Assert.assertEquals(exception.getId(), ExceptionUtil.getOrGenerateErrorId(new Exception(exception)));

    LoggingEvent event = new LoggingEvent(Logger.class.getName(), Logger.getLogger("test"), Level.ERROR,
            "message", new Exception("wrapper", exception));
    // The context of the cause is printed next to its error id, directly before its "Caused by"
    // line.
    String line = new IvyLog4jLayout().format(event);
    Assert.assertTrue(line, line.contains("Error Id: " + exception.getId() + ", Context: request=req-17"
            + System.lineSeparator() + "    Caused by: ch.veltavan.util.IvyRuntimeException: failed"));
  }

  @Test
  public void threadLocalsStacksAndMementos()
  {
    IIvyThreadLocal<String> user = IvyThreadContext.createNewIvyThreadLocalReplaceExisting("user", true);
    IIvyThreadLocalStack<String> calls = IvyThreadContext.getOrCreateNewIvyThreadLocalStack("calls", false);
    try
    {
      user.set("anna");
      calls.push("a");
      // push returns the previous top of the stack, which is "a" here.
      Assert.assertEquals("a", calls.push("b"));
      // The memento holds user "anna" and the stack b over a, taken before the changes below.
      Object memento = IvyThreadContext.saveToMemento();
      Assert.assertEquals("b", calls.pop());
      user.set("ben");
      Assert.assertEquals("calls=a", calls.toString());
      // Restoring puts back the user value and the popped element.
      IvyThreadContext.restoreFromMemento(memento);
      Assert.assertEquals("anna", IvyThreadContext.getIvyThreadLocalValue("user"));
      Assert.assertEquals("b", calls.peek());
      Assert.assertEquals("a", calls.getFirst());
      calls.push("c");
      // The memento is not changed by the later push of "c"; its dump lists the top element first
      // with '<' between elements.
      Assert.assertTrue(IvyThreadContext.dumpMemento(memento).contains("calls=b<a"));
      Assert.assertTrue(IvyThreadContext.dump().contains("user=anna"));
      // reset clears the values, while the remove() in finally drops the whole context.
      IvyThreadContext.reset();
      Assert.assertNull(user.get());
      Assert.assertTrue(calls.isEmpty());
    }
    finally
    {
      IvyThreadContext.remove();
    }
  }
}
