/*
 * Exercises the polling helper, the shared thread pool, listener notification and event dispatch,
 * the call stack and thread factory helpers, the uncaught-exception publisher and the counters.
 * Each test builds its own objects, except the uncaught-exception publisher, which comes from a
 * static getter and must be cleaned up afterwards. Two checks use thread pools or raw threads to
 * show that no update is lost under contention.
 */
package ch.veltavan.util;

import ch.veltavan.util.concurrent.CommonThreadPool;
import ch.veltavan.util.concurrent.Poll;
import ch.veltavan.util.concurrent.SetCclToDefaultThreadFactory;
import ch.veltavan.util.event.GenericEvent;
import ch.veltavan.util.event.GenericEventDispatcher;
import ch.veltavan.util.event.IGenericEventListener;
import ch.veltavan.util.lang.CallStack;
import ch.veltavan.util.listener.SafeListenerNotifier;

import java.net.URLClassLoader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Assert;
import org.junit.Test;

public class TestConcurrencyAndEvents
{
  @Test
  public void pollListenersEventsAndThreads() throws Exception
  {
    AtomicInteger calls = new AtomicInteger();
    // The condition is polled again after each 1 ms delay, and polling stops once it holds: the
    // third call returns true, so the counter stays at exactly 3.
    Poll.await().withDelay(1, TimeUnit.MILLISECONDS).until(() -> calls.incrementAndGet() >= 3);
    Assert.assertEquals(3, calls.get());
    try
    {
      // The condition never holds, so the 20 ms limit ends the wait with a TimeoutException whose
      // message is built from the description.
      Poll.await().withDelay(1, TimeUnit.MILLISECONDS).atMost(20, TimeUnit.MILLISECONDS).withDescription("never").until(() -> false);
      Assert.fail();
    }
    catch (TimeoutException ex)
    {
      Assert.assertEquals("Timeout while waiting for never", ex.getMessage());
    }
    try
    {
      // A negative delay is rejected when it is set, before any waiting starts.
      Poll.await().withDelay(-1, TimeUnit.SECONDS);
      Assert.fail();
    }
    catch (IllegalArgumentException ex)
    {
      Assert.assertTrue(ex.getMessage().contains("delay"));
    }
    Assert.assertEquals(7, (int) CommonThreadPool.instance().submit(() -> 7).get());

    SafeListenerNotifier<List<String>> notifier = new SafeListenerNotifier<>();
    List<String> first = new ArrayList<>();
    notifier.addListener(first);
    // The null listener is accepted, and the notifications below must still reach the first
    // listener without throwing out of the test.
    notifier.addListener(null);
    // Before start() is called, nothing is delivered, so "not started" never reaches the list.
    notifier.notifyListeners(listener -> listener.add("not started"), "failed {0}");
    notifier.start();
    notifier.notifyListeners(listener -> listener.add("event"), "failed {0}");
    notifier.stop();
    // After stop(), delivery ends again, which is why only "event" is left in the list.
    notifier.notifyListeners(listener -> listener.add("stopped"), "failed {0}");
    Assert.assertEquals(List.of("event"), first);

    GenericEventDispatcher dispatcher = new GenericEventDispatcher();
    List<String> received = new ArrayList<>();
    dispatcher.addListener(event -> received.add(event.getName() + "=" + event.getData("date")));
    GenericEvent event = new GenericEvent(this, "Reminder");
    event.putData("date", "today");
    dispatcher.sendEvent(event);
    Assert.assertEquals(List.of("Reminder=today"), received);
    // This listener removes itself while the event is being dispatched, which checks that removal
    // during dispatch does not skip the listener added after it.
    dispatcher.addListener(new IGenericEventListener()
    {
      @Override
      public void handleEvent(GenericEvent once)
      {
        dispatcher.removeListener(this);
      }
    });
    dispatcher.addListener(last -> received.add("last"));
    dispatcher.sendEvent(event);
    // Listeners run in the order they were registered: the first listener logs the event again,
    // the self-removing one adds nothing, and "last" still follows.
    Assert.assertEquals(List.of("Reminder=today", "Reminder=today", "last"), received);

    SafeListenerNotifier<Integer> crowd = new SafeListenerNotifier<>();
    ExecutorService adders = Executors.newFixedThreadPool(4);
    // There are 4000 distinct values added from 4 threads, so any add lost to a race would show up
    // as a size below 4000.
    for (int i = 0; i < 4000; i++)
    {
      int listener = i;
      adders.execute(() -> crowd.addListener(listener));
    }
    adders.shutdown();
    Assert.assertTrue(adders.awaitTermination(1, TimeUnit.MINUTES));
    Assert.assertEquals(4000, crowd.getListeners().size());

    // The string must begin with the calling method, so the helper's own frames are not part of
    // it.
    Assert.assertTrue(new CallStack().toString().startsWith(getClass().getName() + ".pollListenersEventsAndThreads"));

    ClassLoader other = new URLClassLoader(new URL[0]);
    // The wrapped factory gives its thread a separate class loader. The outer factory must replace
    // it with the current thread's context class loader.
    Thread worker = new SetCclToDefaultThreadFactory(runnable -> {
      Thread thread = Executors.defaultThreadFactory().newThread(runnable);
      thread.setContextClassLoader(other);
      return thread;
    }).newThread(() -> {});
    Assert.assertSame(Thread.currentThread().getContextClassLoader(), worker.getContextClassLoader());
  }

  @Test
  public void uncaughtExceptionsReachListeners() throws Exception
  {
    List<Throwable> caught = new CopyOnWriteArrayList<>();
    UncaughtExceptionListener listener = (thread, ex) -> caught.add(ex);
    UncaughtExceptionPublisher.getUncaughtExceptionPublisher().addUncaughtExceptionListener(listener);
    try
    {
      // The thread has no handler of its own, so the exception goes to the default handler while
      // the thread is dying; join() returns only after that, so the list is already filled.
      Thread thread = new Thread(() -> {
        throw new IllegalStateException("lost");
      });
      thread.start();
      thread.join();
      Assert.assertEquals("lost", caught.get(0).getMessage());
    }
    finally
    {
      // The publisher is shared through a static getter, so the listener is removed here to keep
      // it from seeing exceptions from later tests.
      UncaughtExceptionPublisher.getUncaughtExceptionPublisher().removeUncaughtExceptionListener(listener);
    }
  }

  @Test
  public void countersCountConcurrentIncrements() throws Exception
  {
    Counter counter = new Counter();
    LongCounter longCounter = new LongCounter();
    List<Thread> threads = new ArrayList<>();
    for (int i = 0; i < 4; i++)
    {
      Thread thread = new Thread(() -> {
        // Each pass does increment, decrement, increment on counter, a net +1, and one increment
        // on longCounter; 4 threads × 200000 passes gives 800000 each when no update is lost.
        for (int j = 0; j < 200000; j++)
        {
          counter.increment();
          longCounter.increment();
          counter.decrement();
          counter.increment();
        }
      });
      threads.add(thread);
      thread.start();
    }
    for (Thread thread : threads)
    {
      thread.join();
    }
    Assert.assertEquals(800000, counter.value());
    Assert.assertEquals(800000, longCounter.value());
  }
}
