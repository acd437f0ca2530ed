/*
 * Scans the working directory tree for histogram dumps and GC statistic text files, groups them by
 * the process id that follows the file prefix, and writes one semicolon-separated CSV per group.
 * For histograms, every dump of a group is read in timestamp order into a map from class name to
 * one instance count per dump, and the rows are then ranked by a weight derived from how those
 * counts move. For GC statistics, each file becomes one row of the numbers found after its first
 * line. Timestamps come only from the file names, through DATE_TIME_PATTERN.
 */
package ch.veltavan.memory;

import ch.veltavan.io.PathUtils;
import ch.veltavan.util.CsvUtil;
import ch.veltavan.util.ReflectionUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;

/**
 * Analyze log-files from memory information tasks (GC statistics and histogram dumps)
 * and write the results as CSV files.
 */
public class MemoryStatistic
{
  /** format: 16mb_26974_2014_12_02_09_15 */
  static final Pattern DATE_TIME_PATTERN = Pattern
      .compile("[^_]*_[0-9]*_([0-9]*)_([0-9]*)_([0-9]*)_([ 0-9]*)_([ 0-9]*)");
  /**
   * Matches an integer with an optional fraction after a dot or a comma; group 1 holds the integer
   * part and group 2 the fraction, so "12,75" gives "12" and "75".
   */
  static final Pattern VALUE_PATTERN = Pattern
      .compile("(?:([0-9]+)(?:[\\.,]([0-9]+))?)");
  static final String HISTO_DUMP_PREFIX = "HistoDump_";
  private final static String GC_STAT_PREFIX = "GcStat_";
  /**
   * Relative path, so input files are searched and CSV files written wherever the program is
   * started.
   */
  private final static File CURRENT_DIR = new File(".");

  /**
   * Histogram groups are all written before GC groups; each group yields a file named like
   * HistoDump_<pid>.csv in the working directory.
   */
  public static void main(String[] args) throws IOException
  {
    for (String histoDumpPrefix : getPidPrefixes(HISTO_DUMP_PREFIX))
    {
      writeHistoDumpCsvFile(histoDumpPrefix);
    }

    for (String gcStatPrefix : getPidPrefixes(GC_STAT_PREFIX))
    {
      writeGcStatCsvFile(gcStatPrefix);
    }
  }

  private static void writeGcStatCsvFile(String gcDumpPrefix) throws IOException
  {
    // Closed in finally so the output is flushed and closed even when reading a statistic file
    // throws.
    PrintWriter pw = new PrintWriter(new FileWriter(gcDumpPrefix + ".csv"));
    try
    {
      writeGcStatHeader(pw);

      for (File file : readFilesAndSort(gcDumpPrefix))
      {
        writeGcStatLine(pw, file);
      }
    }
    finally
    {
      pw.close();
    }
  }

  /**
   * Sorts the array in place by comparing timestamp strings, which is chronological only while
   * each field has the same width in every name; getTimestamp pads the hour, and the other fields
   * keep the width they have in the file name.
   */
  private static File[] sortFileAfterTimestamp(File[] listFiles)
  {
    Arrays.sort(listFiles, new Comparator<File>()
    {
      @Override
      public int compare(File o1, File o2)
      {
        return getTimestamp(o1).compareTo(getTimestamp(o2));
      }
    });
    return listFiles;
  }

  private static void writeHistoDumpCsvFile(String histoDumpPrefix) throws IOException
  {
    PrintWriter pw = new PrintWriter(new FileWriter(histoDumpPrefix + ".csv"));
    // Class name to counts, one slot per dump in file order; a class missing from a dump keeps 0
    // in that slot. All files are read before any row is written, because rows are ordered by a
    // weight over the whole array.
    Map<String, int[]> data = new HashMap<>();
    File[] files;
    int pos = 0;
    try
    {
      files = readFilesAndSort(histoDumpPrefix);
      for (File file : files)
      {
        // pos is this dump's column, matching the timestamp column that writeHistoDumpHeader
        // writes for the same sorted array.
        analyseHistDumpFile(data, file, pos, files.length);
        pos++;
      }
      writeHistoDumpHeader(pw, files);
      writeHistoDumpData(pw, data);
    }
    finally
    {
      pw.close();
    }
  }

  private static void writeHistoDumpData(PrintWriter pw, Map<String, int[]> data)
  {
    // Row layout follows the header: class, delta, max difference, weight, then one count per
    // dump.
    for (Entry<String, int[]> entry : sortHistoDumpData(data.entrySet()))
    {
      pw.print(CsvUtil.convertToCSVString(entry.getKey()));
      pw.print(';');
      pw.print(computeDelta(entry.getValue()));
      pw.print(';');
      pw.print(computeDeltaAbs(entry.getValue()));
      pw.print(';');
      pw.print(computeWeight(entry.getValue()));
      for (int value : entry.getValue())
      {
        pw.print(';');
        pw.print(CsvUtil.convertToCSVString(Integer.toString(value)));
      }
      pw.println();
    }
  }

  /**
   * Spread between the highest and lowest count, e.g. {5, 3, 8} gives 8 - 3 = 5. Every array
   * passed here has at least one element, since entries are only created while reading a file and
   * are sized to the number of dumps.
   */
  private static int computeDeltaAbs(int[] values)
  {
    int min = Integer.MAX_VALUE;
    int max = 0;
    for (int value : values)
    {
      if (value > max)
      {
        max = value;
      }
      if (value < min)
      {
        min = value;
      }
    }
    return max - min;
  }

  private static List<Entry<String, int[]>> sortHistoDumpData(Set<Entry<String, int[]>> data)
  {
    List<Entry<String, int[]>> dataList = new ArrayList<>(data);
    Collections.sort(dataList, new Comparator<Entry<String, int[]>>()
    {
      @Override
      public int compare(Entry<String, int[]> o1, Entry<String, int[]> o2)
      {
        // Negated so the heaviest rows come first; rows with equal weight keep the map's iteration
        // order, because Collections.sort is stable.
        return -1 * computeWeight(o1.getValue()).compareTo(computeWeight(o2.getValue()));
      }
    });
    return dataList;
  }

  /**
   * Trend times spread: counts {2, 4, 7} give delta 2 and spread 5, so weight 10; {5, 3, 8} give
   * delta 0 and weight 0; a mostly falling series gets a negative weight and sorts last.
   */
  protected static Integer computeWeight(int[] values)
  {
    return computeDelta(values) * computeDeltaAbs(values);
  }

  /**
   * Counts rises minus falls between neighbouring dumps, ignoring their size; {5, 3, 8} gives -1 +
   * 1 = 0.
   */
  private static int computeDelta(int[] values)
  {
    int delta = 0;
    for (int pos = 0; pos + 1 < values.length; pos++)
    {
      delta += computeDelta(values[pos], values[pos + 1]);
    }
    return delta;
  }

  private static int computeDelta(int oldValue, int newValue)
  {
    if (oldValue < newValue)
    {
      return 1;
    }
    if (oldValue > newValue)
    {
      return -1;
    }
    return 0;
  }

  private static void writeHistoDumpHeader(PrintWriter pw, File[] files)
  {
    pw.print(CsvUtil.convertToCSVString("Class"));
    pw.print(';');
    pw.print(CsvUtil.convertToCSVString("Delta +/-"));
    pw.print(';');
    pw.print(CsvUtil.convertToCSVString("Max. Difference"));
    pw.print(';');
    pw.print(CsvUtil.convertToCSVString("Weight"));
    for (File file : files)
    {
      pw.print(';');
      pw.print(CsvUtil.convertToCSVString(getTimestamp(file)));
    }
    pw.println();
  }

  /**
   * If a class name occurs twice in one dump, the later count overwrites the earlier one in slot
   * pos.
   */
  private static void analyseHistDumpFile(Map<String, int[]> data, File file, int pos, int size) throws IOException
  {
    Iterator<JMapHistoDumpLine> histDumpIterator = JMapHistoDumpLine.createIterator(file);
    while (histDumpIterator.hasNext())
    {
      JMapHistoDumpLine line = histDumpIterator.next();
      String className = line.getClassName();
      className = ReflectionUtil.convertInternalJavaArrayNameToCanonical(className);
      int instances = line.getInstances();
      int[] values = data.get(className);
      if (values == null)
      {
        // A class first seen in a later dump still gets an array for all dumps, so its earlier
        // slots stay 0.
        values = new int[size];
        data.put(className, values);
      }
      values[pos] = instances;
    }
  }

  private static void writeGcStatLine(PrintWriter pw, File file) throws IOException
  {
    int pos;
    String content = Files.readString(file.toPath(), Charset.defaultCharset());
    String timestamp = getTimestamp(file);
    pw.print(CsvUtil.convertToCSVString(timestamp));
    // skip the header line
    pos = content.indexOf('\n');
    // pos points at the first newline, so the kept text starts with that newline and the header's
    // contents are not matched; a file with no newline gives -1 here and substring throws
    // StringIndexOutOfBoundsException.
    content = content.substring(pos, content.length());
    Matcher matcher = VALUE_PATTERN.matcher(content);
    pos = 0;
    // Each number becomes one column in order, so the values must line up with the nineteen columns
    // after Timestamp in writeGcStatHeader. A comma fraction is written with a dot, e.g. "0,5" as
    // "0.5".
    while (matcher.find(pos))
    {
      pw.print(';');
      pw.print(matcher.group(1));
      if (!StringUtils.isBlank(matcher.group(2)))
      {
        pw.print('.');
        pw.print(matcher.group(2));
      }
      pos = matcher.end();
    }
    pw.println();
  }

  /**
   * Turns a name matching DATE_TIME_PATTERN into "g1-g2-g3 hour:g5"; groups 1, 2, 4 and 5 are
   * trimmed, group 3 is not, and only the hour is padded, so an hour field " 9" becomes "09". A
   * name the pattern does not match makes group() throw IllegalStateException, since the result of
   * find() is not checked.
   */
  private static String getTimestamp(File file)
  {
    Matcher matcher = DATE_TIME_PATTERN.matcher(file.getName());
    matcher.find();
    String hour = matcher.group(4).trim();
    if (hour.length() == 1)
    {
      hour = "0" + hour;
    }
    return matcher.group(1).trim() + "-" + matcher.group(2).trim() + "-" + matcher.group(3) + " " + hour
        + ":" + matcher.group(5).trim();
  }

  private static void writeGcStatHeader(PrintWriter pw)
  {
    pw.print(CsvUtil.convertToCSVString("Timestamp"));
    pw.print(';');
    pw.print(CsvUtil.convertToCSVString("Survivor0 Size (S0C)"));
    pw.print(';');
    pw.print(CsvUtil.convertToCSVString("Survivor1 Size (S1C)"));
    pw.print(';');
    pw.print(CsvUtil.convertToCSVString("Survivor0 Usage (S0U)"));
    pw.print(';');
    pw.print(CsvUtil.convertToCSVString("Survivor1 Usage (S1U)"));
    pw.print(';');
    pw.print(CsvUtil.convertToCSVString("Eden Size (EC)"));
    pw.print(';');
    pw.print(CsvUtil.convertToCSVString("Eden Usage (EU)"));
    pw.print(';');
    pw.print(CsvUtil.convertToCSVString("Old Size (OC)"));
    pw.print(';');
    pw.print(CsvUtil.convertToCSVString("Old Usage (OU)"));
    pw.print(';');
    pw.print(CsvUtil.convertToCSVString("Metaspace Size (MC)"));
    pw.print(';');
    pw.print(CsvUtil.convertToCSVString("Metaspace Usage (MU)"));
    pw.print(';');
    pw.print(CsvUtil.convertToCSVString("Compressed Class Space Size (CCSC)"));
    pw.print(';');
    pw.print(CsvUtil.convertToCSVString("Compressed Class Space Usage (CCSU)"));
    pw.print(';');
    pw.print(CsvUtil.convertToCSVString("Young GC Count (YGC)"));
    pw.print(';');
    pw.print(CsvUtil.convertToCSVString("Young GC Time (YGCT)"));
    pw.print(';');
    pw.print(CsvUtil.convertToCSVString("Full GC Count (FGC)"));
    pw.print(';');
    pw.print(CsvUtil.convertToCSVString("Full GC Time (FGCT)"));
    pw.print(';');
    pw.print(CsvUtil.convertToCSVString("Concurrent GC Count (CGC)"));
    pw.print(';');
    pw.print(CsvUtil.convertToCSVString("Concurrent GC Time (CGCT)"));
    pw.print(';');
    pw.println(CsvUtil.convertToCSVString("GC Time (GCT)"));
  }

  /**
   * Reduces each matching file name to the text before the underscore that follows the prefix, so
   * HistoDump_<pid>_<rest>.txt gives HistoDump_<pid>; the set drops duplicates so each pid is
   * processed once. A name with no underscore after the prefix gives -1 and substring throws.
   */
  private static Set<String> getPidPrefixes(String prefix)
  {
    Set<String> prefixes = new HashSet<>();
    for (File file : readFiles(prefix))
    {
      String name = file.getName();
      int pos = name.indexOf('_', prefix.length());
      prefixes.add(name.substring(0, pos));
    }
    return prefixes;
  }

  private static File[] readFilesAndSort(String prefix)
  {
    // The separator after the pid keeps HistoDump_12 from also taking the files of HistoDump_123.
    return sortFileAfterTimestamp(readFiles(prefix + "_"));
  }

  /**
   * Walks CURRENT_DIR and all its subdirectories, keeping files whose extension PathUtils reports
   * as "txt" and whose name starts with prefix; try-with-resources closes the walk stream.
   */
  private static File[] readFiles(final String prefix)
  {
    try (Stream<Path> walker = Files.walk(CURRENT_DIR.toPath()))
    {
      return walker
          .filter(p -> "txt".equals(PathUtils.toExtension(p)))
          .filter(p -> PathUtils.toFilename(p).startsWith(prefix))
          .map(p -> p.toFile())
          .toArray(File[]::new);
    }
    catch (IOException ex)
    {
      // Wrapped unchecked so callers need not declare IOException; the exception still ends main.
      throw new RuntimeException(ex);
    }
  }

}
