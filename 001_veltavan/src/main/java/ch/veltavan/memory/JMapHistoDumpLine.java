package ch.veltavan.memory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JMapHistoDumpLine
{
  /**
   * Group 1 is the instance count after the rank, group 2 the class name after the byte count,
   * e.g. "1: 1200 48000 java.lang.String".
   */
  private static final Pattern HISTO_DUMP_LINE = Pattern.compile("\\s*[0-9]+:\\s*([0-9]+)\\s*[0-9]+\\s*(\\S+)");
  
  private final Matcher lineMatcher;

  public JMapHistoDumpLine(String line)
  {
    lineMatcher = HISTO_DUMP_LINE.matcher(line);
    lineMatcher.find();
  }

  /**
   * @param file the output of a "jmap -histo" run
   * @return an iterator over the class lines of the file
   */
  public static Iterator<JMapHistoDumpLine> createIterator(File file) throws IOException
  {
    try (InputStream input = new FileInputStream(file))
    {
      return new HistDumpIterator(input);
    }
  }

  public String getClassName()
  {
    return lineMatcher.group(2);
  }
  
  public int getInstances()
  {
    return Integer.parseInt(lineMatcher.group(1));
  }
}
