package ch.veltavan.log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Performance timestamps logger. Only usable for short term timestamp statistic because it consumes memory.
 * Please clear statistic as soon as possible.
 * 
 * Usage:
 * 
 * <code>
 * PerformanceLogger perfLogger = new PerformanceLogger("ch.veltavan.ivy.test1", 4);
 * perfLogger.start();
 * perfLogger.addTimestamp("t1");
 * perfLogger.addTimestamp("t2");
 * perfLogger.addTimestamp("t3");
 * perfLogger.addTimestamp("t4");
 * perfLogger.log();
 * PerformanceLogger.clearStatistic("ch.veltavan.ivy.test1");
 * </code>
 * 
 * Each timestamp is logged relative to the previous one, the first one relative to the start timestamp.
 * So t2 means the time between t1 and t2 and not between start and t2.
 */
public class PerformanceLogger
{
  private long[] timestamps;
  private String[] timestampNames;
  private int currentTimestamp = 0;
  private long startTimestamp;
  private Logger logger;
  /**
   * Registry of every instance ever created, keyed by logger name. log() aggregates over all of
   * them, and entries stay until clearStatistic, so memory grows with each new instance.
   */
  private static final Map<String, ArrayList<PerformanceLogger>> loggers = new HashMap<String, ArrayList<PerformanceLogger>>();

  /**
   * Creates a new performance logger. 
   * 
   * @param maxTimestamps the maximum number of possible measurements.
   * 
   * @param loggerName the category for logging
   */
  public PerformanceLogger(String loggerName, int maxTimestamps)
  {
    // Capacity is fixed here. More than maxTimestamps calls to addTimestamp throw
    // ArrayIndexOutOfBoundsException.
    timestamps = new long[maxTimestamps];
    timestampNames = new String[maxTimestamps];
    logger = Logger.getLogger(loggerName);
    ArrayList<PerformanceLogger> logs = loggers.get(loggerName);
    if (logs == null)
    {
      logs = new ArrayList<PerformanceLogger>();
      loggers.put(loggerName, logs);
    }
    // Registered at construction, and counted in the statistics of each step it has recorded.
    logs.add(this);
  }

  /**
   * Set the start timestamp
   */
  public void start()
  {
    startTimestamp = System.nanoTime();
  }

  /**
   * Adds a timestamp to this timestamp measurement.
   * 
   * @param timestampName the name of this timestamp
   */
  public void addTimestamp(String timestampName)
  {
    timestampNames[currentTimestamp] = timestampName;
    timestamps[currentTimestamp] = System.nanoTime();
    currentTimestamp++;
  }

  /**
   * Logs the performance of this instance and all instances with the same logger
   * name to the logger.
   * 
   * Defines no semantic. It's just printed to the debug logger.
   */
  public void log()
  {
    // Nothing is formatted unless debug is enabled, so a silent logger only pays for recording.
    if (logger.isDebugEnabled())
    {
      // The name column is as wide as the longest timestamp name, but never narrower than "Total",
      // so all rows line up.
      int maxWidth = "Total".length();
      StringBuilder builder = new StringBuilder(1000);
      builder.append("Performance:\n");
      for (int pos = 0; pos < currentTimestamp; pos++)
      {
        int width = timestampNames[pos].length();
        if (width > maxWidth)
        {
          maxWidth = width;
        }
      }
      for (int pos = 0; pos < currentTimestamp; pos++)
      {
        appendTimestamp(builder, pos, maxWidth);
      }
      builder.append("\n");
      appendTotal(builder, maxWidth);
      logger.debug(builder.toString());
    }
  }

  /**
   * Row with this instance's total, then the min, max and mean of the totals of all instances
   * under the same name, the instance count and the summed total.
   */
  private void appendTotal(StringBuilder builder, int maxWidth)
  {
    long max = 0;
    long min = Long.MAX_VALUE;
    long mean = 0;
    long count = 0;

    builder.append("Total");
    for (int width = "Total".length(); width < maxWidth; width++)
    {
      builder.append(' ');
    }
    builder.append(' ');
    appendDelta(builder, getTotal());
    builder.append(' ');
    // This instance's total is by definition 1000 per mille of itself.
    appendNumber(builder, 1000, 4);
    builder.append(" [%%]");
    for (PerformanceLogger log : loggers.get(logger.getName()))
    {
      if (log.currentTimestamp == 0)
      {
        continue;
      }
      long d = log.getTotal();
      if (d > max)
      {
        max = d;
      }
      if (d < min)
      {
        min = d;
      }
      mean += d;
      count++;
    }
    builder.append(' ');
    appendDelta(builder, min);
    builder.append(' ');
    appendDelta(builder, max);
    builder.append(' ');
    appendDelta(builder, mean / count);
    builder.append(' ');
    appendNumber(builder, 1000, 4);
    builder.append(" [%%]");
    builder.append("  cnt=");
    builder.append(count);
    appendDelta(builder, mean);
    builder.append("\n");
  }
  
  /**
   * One row per step with deltas and shares in per mille. Instances under this name that have not
   * recorded this step yet are left out.
   */
  private void appendTimestamp(StringBuilder builder, int pos, int maxWidth)
  {
    long max = 0;
    long min = Long.MAX_VALUE;
    long mean = 0;
    long meanTotal = 0;
    long count = 0;

    builder.append(timestampNames[pos]);
    for (int width = timestampNames[pos].length(); width < maxWidth; width++)
    {
      builder.append(' ');
    }
    builder.append(' ');
    long delta = getDelta(pos);
    appendDelta(builder, delta);
    builder.append(' ');
    // Share of this step in this instance's total. Example: 250 ms of 1000 ms gives 250. Needs at
    // least one timestamp and a nonzero total.
    appendNumber(builder, delta*1000 / getTotal(), 4);
    builder.append(" [%%]");
    for (PerformanceLogger log : loggers.get(logger.getName()))
    {
      if (log.currentTimestamp <= pos)
      {
        continue;
      }
      long d = log.getDelta(pos);
      if (d > max)
      {
        max = d;
      }
      if (d < min)
      {
        min = d;
      }
      mean += d;
      meanTotal += log.getTotal();
      count++;
    }
    builder.append(' ');
    appendDelta(builder, min);
    builder.append(' ');
    appendDelta(builder, max);
    builder.append(' ');
    appendDelta(builder, mean / count);
    builder.append(' ');
    // Summed step deltas over summed totals of all instances, in per mille.
    appendNumber(builder, mean*1000 / meanTotal, 4);
    builder.append(" [%%]");
    builder.append("\n");
  }

  /**
   * Time from start() to the last recorded timestamp; needs at least one addTimestamp call.
   */
  private long getTotal()
  {
    return timestamps[currentTimestamp - 1] - startTimestamp;
  }

  /**
   * Divides by 1000 while the value has more than four digits, up to seconds. Example: 123456789
   * ns becomes 123456 us and then 123 ms, truncated.
   */
  private void appendDelta(StringBuilder builder, long delta)
  {
    String[] units =
    { "ns", "us", "ms", "s" };
    int unit = 0;
    while ((unit < units.length - 1) && (delta > 9999))
    {
      delta = delta / 1000;
      unit++;
    }
    appendNumber(builder, delta, 5);
    builder.append(" [");
    builder.append(units[unit]);
    builder.append("]");
  }

  private long getDelta(int pos)
  {
    if (pos == 0)
    {
      // The first step is measured from start(), not from construction.
      return timestamps[pos] - startTimestamp;
    }
    return timestamps[pos] - timestamps[pos -1];
  }

  private void appendNumber(StringBuilder builder, long number, int width)
  {
    String numberStr = Long.toString(number);
    // Left-pads to the given width. Longer numbers are appended without padding.
    for (int pos = 0; pos < width - numberStr.length(); pos++)
    {
      builder.append(' ');
    }
    builder.append(numberStr);
  }

  /**
   * Clears all timestamp measurements for given log category name.
   * 
   * @param logger name of log category to clear
   */
  public static void clearStatistic(String logger)
  {
    ArrayList<PerformanceLogger> perfLoggers = loggers.get(logger);
    if (perfLoggers != null)
    {
      // The map key stays. Instances still held elsewhere keep working but no longer count in any
      // statistic.
      perfLoggers.clear();
    }
  }
}
