/*
 * Repeatedly calls a condition until it holds or a time limit passes, after a fluent setup of
 * delay, timeout and description. The defaults are a 100 ms delay and a one-minute timeout.
 * until() throws TimeoutException when time runs out, and untilOrTimeout() reports the same
 * outcome as false.
 */
package ch.veltavan.util.concurrent;

import ch.veltavan.api.API;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class Poll
{
  private long delayInMillis = 100;
  private long timeoutInMillis = TimeUnit.MINUTES.toMillis(1);
  private String description;
  
  public static Poll await()
  {
    return new Poll();
  }
  
  public Poll withDelay(long delay, TimeUnit timeUnit)
  {
    API.checkParameterLowerBorder(delay, "delay", 0);
    API.checkParameterNotNull(timeUnit, "timeUnit");
    
    delayInMillis = timeUnit.toMillis(delay);
    return this;
  }

  public Poll withTimeout(long timeout, TimeUnit timeUnit)
  {
    API.checkParameterLowerBorder(timeout, "timeout", 0);
    API.checkParameterNotNull(timeUnit, "timeUnit");
    
    timeoutInMillis = timeUnit.toMillis(timeout);
    return this;
  }
  
  public Poll atMost(long timeout, TimeUnit timeUnit)
  {
    return withTimeout(timeout, timeUnit);
  }
  
  public Poll withDescription(String description)
  {
    API.checkParameterNotNull(description, "description");
    
    this.description = description;
    return this;
  }

  public void until(Callable<Boolean> condition) throws InterruptedException, TimeoutException, Exception
  {
    API.checkParameterNotNull(condition, "condition");
    
    // Wall-clock time is used; the condition is always checked at least once, even with a zero
    // timeout.
    long startTimestamp = System.currentTimeMillis();
    do
    {
      // Any result other than FALSE ends the wait, so a null result counts as success.
      if (!Boolean.FALSE.equals(condition.call()))
      {
        return;
      }
      // The timeout is checked only after sleeping. For example, with a 100 ms delay and a 250 ms
      // timeout, calls happen at about 0, 100 and 200 ms, and the loop ends at 300 ms.
      Thread.sleep(delayInMillis);
    }
    while (startTimestamp + timeoutInMillis >= System.currentTimeMillis());
    
    if (description == null)
    {
      // Falls back to the condition's toString and stores it in the field, so later timeouts on
      // this instance reuse that text.
      description = condition.toString();
    }
    
    throw new TimeoutException("Timeout while waiting for " + description);
  }

  public boolean untilOrTimeout(Callable<Boolean> condition) throws InterruptedException, Exception
  {
    try
    {
      until(condition);
    }
    catch (TimeoutException ex)
    {
      // Only a timeout becomes false; exceptions thrown by the condition still propagate.
      return false;
    }
    return true;
  }
}
