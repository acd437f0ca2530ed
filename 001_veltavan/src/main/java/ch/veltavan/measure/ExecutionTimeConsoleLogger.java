/*
 * Totals elapsed nanoseconds and a call count over many timed sections and prints a running
 * summary to standard output. A caller gets a Timer from start(), which records the start instant,
 * and later calls stop(). stop adds to the shared atomic totals, which any thread may update.
 */
package ch.veltavan.measure;

import ch.veltavan.text.NumberFormatWithUnit;

import java.util.concurrent.atomic.AtomicLong;

public class ExecutionTimeConsoleLogger
{

  private AtomicLong time = new AtomicLong();
  private AtomicLong count = new AtomicLong();
  private String name;
  private long logEvery;

  public ExecutionTimeConsoleLogger(String name, long logEvery)
  {
    this.name = name;
    this.logEvery = logEvery;
  }

  public Timer start()
  {
    return new Timer();
  }

  public class Timer
  {

    private long startTime;

    public Timer()
    {
      startTime = System.nanoTime();
    }

    public void stop()
    {

      long deltaTime = System.nanoTime() - startTime;
      long tm = time.addAndGet(deltaTime);
      long cnt = count.incrementAndGet();
      // The count, average and total are printed every logEvery-th stop, e.g. at counts 100, 200
      // for logEvery 100. A logEvery of zero makes this modulo throw ArithmeticException.
      if ((cnt % logEvery) == 0)
      {
        System.out.print(name);
        System.out.print(": count=");
        System.out.print(cnt);
        System.out.print(", avg time=");
        System.out.print(NumberFormatWithUnit.formatValue(tm / cnt, NumberFormatWithUnit.NANO_SECONDS, 5));
        System.out.print(", time=");
        System.out.println(NumberFormatWithUnit.formatValue(tm, NumberFormatWithUnit.NANO_SECONDS, 5));
      }
    }

  }

}
