/*
 * Writes class histogram and GC stat text files, named by prefix, pid and timestamp, into a temp
 * folder. It then runs MemoryStatistic there in a child JVM, which merges each prefix and pid into
 * one CSV with a column per timestamp. Further tests feed real jstat output through the same path
 * and use MemoryLeakDetection on this JVM to count live instances and write a heap dump.
 */
package ch.veltavan.memory;

import ch.veltavan.JavaProcess;
import ch.veltavan.util.JDKUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TestMemory
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * The histogram header shared by every dump file below.
   */
  private static final String HISTO_HEADER = " num     #instances         #bytes  class name (module)\n"
          + "-------------------------------------------------------\n";

  private void write(String name, String content) throws Exception
  {
    Files.writeString(tmp.getRoot().toPath().resolve(name), content);
  }

  @Test
  public void memoryStatisticWritesCsvPerProcess() throws Exception
  {
    // Trace for String: 100 becomes 300, giving Max. Difference 200, Weight 200 and Delta +1. The
    // Object array drops from 10 to missing (0), giving 10, -10 and -1. Weight fits last minus
    // first. "[Ljava.lang.Object;" is listed as java.lang.Object[], and the Total line yields no
    // row.
    write("HistoDump_12_2014_12_02_09_15.txt", HISTO_HEADER
            + "   1:           100           4000  java.lang.String (java.base@17)\n"
            + "   2:            10            160  [Ljava.lang.Object; (java.base@17)\n"
            + "Total           110           4160\n");
    write("HistoDump_12_2014_12_02_10_15.txt", HISTO_HEADER
            + "   1:           300           4000  java.lang.String (java.base@17)\n");
    // Pid 123 gets its own CSV. With a single snapshot, all three derived columns are 0.
    write("HistoDump_123_2014_12_02_09_15.txt", HISTO_HEADER
            + "   1:             7            160  a.Other\n");
    // Decimal commas become points (512,0 → 512.0). Each header label gets a long name with the
    // jstat column in parentheses.
    write("GcStat_12_2014_12_02_09_15.txt", "S0C S1C S0U\n 512,0 1024,5 7\n");

    JavaProcess result = JavaProcess.run(tmp.getRoot(), MemoryStatistic.class.getName());
    Assert.assertEquals(result.err, 0, result.exitCode);

    List<String> histo = Files.readAllLines(tmp.getRoot().toPath().resolve("HistoDump_12.csv"));
    Assert.assertEquals("Class;Delta +/-;Max. Difference;Weight;2014-12-02 09:15;2014-12-02 10:15", histo.get(0));
    Assert.assertEquals("java.lang.String;1;200;200;100;300", histo.get(1));
    Assert.assertEquals("java.lang.Object[];-1;10;-10;10;0", histo.get(2));
    Assert.assertEquals(3, histo.size());
    List<String> other = Files.readAllLines(tmp.getRoot().toPath().resolve("HistoDump_123.csv"));
    Assert.assertEquals("a.Other;0;0;0;7", other.get(1));

    List<String> gc = Files.readAllLines(tmp.getRoot().toPath().resolve("GcStat_12.csv"));
    Assert.assertTrue(gc.get(0), gc.get(0).startsWith("Timestamp;Survivor0 Size (S0C);"));
    Assert.assertEquals("2014-12-02 09:15;512.0;1024.5;7", gc.get(1));
  }

  @Test
  public void gcStatHeaderNamesTheColumnsOfThisJdksJstat() throws Exception
  {
    long pid = ProcessHandle.current().pid();
    // Runs the JDK's jstat -gc against this JVM so that the header comes from the installed JDK
    // rather than a fixed string.
    Process jstat = JDKUtil.runJdkBinary("jstat", "-gc", String.valueOf(pid));
    String output = new String(jstat.getInputStream().readAllBytes());
    Assert.assertEquals(0, jstat.waitFor());
    write("GcStat_" + pid + "_2014_12_02_09_15.txt", output);

    JavaProcess result = JavaProcess.run(tmp.getRoot(), MemoryStatistic.class.getName());
    Assert.assertEquals(result.err, 0, result.exitCode);

    String[] columns = output.substring(0, output.indexOf('\n')).trim().split("\\s+");
    List<String> gc = Files.readAllLines(tmp.getRoot().toPath().resolve("GcStat_" + pid + ".csv"));
    String[] labels = gc.get(0).split(";");
    // There is one label per jstat column plus the leading Timestamp label, and each label ends in
    // " (<column>)".
    Assert.assertEquals(gc.get(0), columns.length + 1, labels.length);
    for (int i = 0; i < columns.length; i++)
    {
      Assert.assertTrue(labels[i + 1], labels[i + 1].endsWith(" (" + columns[i] + ")"));
    }
  }

  @Test
  public void memoryLeakDetectionCountsLiveInstances() throws Exception
  {
    int pid = MemoryLeakDetection.findCurrentJvmId();
    Assert.assertEquals(ProcessHandle.current().pid(), pid);
    List<Marker> markers = List.of(new Marker(), new Marker(), new Marker());
    Assert.assertEquals(3, MemoryLeakDetection.countInstances(pid, Marker.class));
    // Using the list after the count keeps the three Markers reachable until countInstances has
    // run.
    Assert.assertEquals(3, markers.size());
    // A class name with no loaded instances counts as 0 rather than failing.
    Assert.assertEquals(0, MemoryLeakDetection.createHeapMemoryMap(pid).countInstancesOfClass("no.such.Class"));

    File dump = MemoryLeakDetection.writeHeapDump(pid).toFile();
    Assert.assertTrue(dump.length() > 0);
  }

  /**
   * Created only by this test, so its live count equals the number made above.
   */
  static class Marker
  {
  }
}
