/*
 * Finds the current process id and uses the jmap tool to inspect a JVM's heap. It can count live
 * instances of a class or write a binary heap dump. Counting first runs `jmap -histo:live` three
 * times and discards the output, since the live option forces a full collection. A fourth run is
 * then parsed into a HistoDumpResult that can be searched.
 */
package ch.veltavan.memory;

import ch.veltavan.io.TemporaryDirectory;
import ch.veltavan.util.JDKUtil;

import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.nio.charset.Charset;
import java.nio.file.Path;

import org.apache.commons.lang3.StringUtils;

public class MemoryLeakDetection
{
  /**
   * Cached after the first lookup, because the process id does not change.
   */
  private static Integer currentJvmId;

  public static Integer findCurrentJvmId()
  {
    if (currentJvmId == null)
    {
      // The runtime name has the form pid@host, e.g. "12345@host", which yields 12345.
      String name = ManagementFactory.getRuntimeMXBean().getName();
      currentJvmId = Integer.parseInt(StringUtils.substringBefore(name, "@"));
    }
    return currentJvmId;
  }

  private static void executeGarbageCollector(int processId, int times) throws IOException
  {
    for (int i = 0; i < times; i++)
    {
      // Output is discarded; each run only serves to trigger a full collection in the target JVM.
      getJmapResult(processId);
    }
  }

  private static String getJmapResult(int jvmId) throws IOException
  {
    try (InputStream in = runJmap(jvmId))
    {
      // Enforce full consumption to wait for process completion
      return new String(in.readAllBytes(), Charset.defaultCharset());
    }
  }

  private static InputStream runJmap(int jvmId) throws IOException
  {
    Process jmap = JDKUtil.runJdkBinary("jmap", "-histo:live", String.valueOf(jvmId));
    return jmap.getInputStream();
  }

  public static HistoDumpResult createHeapMemoryMap(int processId) throws IOException
  {
    // Three collections before the measured run give unreachable objects more chances to be freed,
    // so the counts reflect live objects only.
    executeGarbageCollector(processId, 3);
    try (InputStream in = runJmap(processId))
    {
      // The constructor reads the stream completely, so closing it afterwards is fine.
      return new HistoDumpResult(in);
    }
  }

  public static int countInstances(int processId, Class<?> clazz) throws IOException
  {
    HistoDumpResult map = createHeapMemoryMap(processId);
    return map.countInstancesOfClass(clazz.getName());
  }

  public static class HistoDumpResult
  {
    private final HistDumpIterator histoDumpIterator;

    private HistoDumpResult(InputStream histoDump) throws IOException
    {
      histoDumpIterator = new HistDumpIterator(histoDump);
    }

    public int countInstancesOfClass(String className)
    {
      // Rewinds the shared iterator, so each lookup scans the dump from the top.
      histoDumpIterator.reset();
      while (histoDumpIterator.hasNext())
      {
        JMapHistoDumpLine line = histoDumpIterator.next();
        if (line.getClassName().equals(className))
        {
          // The first line whose fully qualified name matches exactly gives the count; an absent
          // class gives 0.
          return line.getInstances();
        }
      }
      return 0;
    }
  }

  public static Path writeHeapDump(int jvmId) throws IOException
  {
    var tmpDir = TemporaryDirectory.create().prefix("heapdump").cleanAndDeleteOnExit().toPath();
    // Adding nanoTime keeps repeated dumps of the same process from overwriting each other in the
    // temporary directory.
    var dumpFile = tmpDir.resolve("HeapDump_"+jvmId+"_"+System.nanoTime()+".hprof");
    System.err.println("Writing heap dump to "+dumpFile.toAbsolutePath());
    var process = JDKUtil.runJdkBinary("jmap", "-dump:live,format=b,file="+dumpFile.toAbsolutePath().toString(), String.valueOf(jvmId));
    try
    {
      process.waitFor();
    }
    catch (InterruptedException ex)
    {
      // nothing to do
    }
    return dumpFile;
  }
}
