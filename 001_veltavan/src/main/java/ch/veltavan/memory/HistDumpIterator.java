/*
 * Turns the text of a jmap class histogram into a forward-only sequence of class lines. The
 * constructor reads the whole stream at once, so the caller may close it right after. Header,
 * separator, total and blank lines are skipped, and `index` marks the last line that was returned.
 */
package ch.veltavan.memory;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Helper class that parses the output of a "jmap -histo" JVM tool run.
 */
public class HistDumpIterator implements Iterator<JMapHistoDumpLine>
{
  private final List<String> content;
  private int index = -1;
  
  HistDumpIterator(InputStream input) throws IOException
  {
    // The whole input is decoded with the platform charset and split into lines up front, so later
    // scans never touch the stream.
    this.content = new String(input.readAllBytes(), Charset.defaultCharset()).lines().toList();
  }
  
  @Override
  public final boolean hasNext()
  {
    // Only looks ahead, leaving `index` unchanged, so repeated calls without next() give the same
    // answer.
    var nextIndex = nextLineIndex();
    if (nextIndex >= 0)
    {
      return true;
    }
    return false;
  }
  
  @Override
  public final JMapHistoDumpLine next()
  {
    var nextIndex = nextLineIndex();
    if (nextIndex >= 0)
    {
      // Advancing `index` here is what moves iteration forward; the following scan starts one line
      // after it.
      index = nextIndex;
      return new JMapHistoDumpLine(content.get(index));
    }
    return null;
  }
  
  @Override
  public void remove()
  {
    throw new UnsupportedOperationException();
  }
  
  public void reset()
  {
    // Setting the index to -1 makes the next scan start again at the first line, so one parsed
    // dump can be searched many times.
    index = -1;
  }
  
  private int nextLineIndex()
  {
    for (int currentIndex = index + 1; currentIndex < content.size(); currentIndex++)
    {
      if (isHistDumpLine(content.get(currentIndex)))
      {
        return currentIndex;
      }
    }
    return -1;
  }

  private static boolean isHistDumpLine(String line)
  {
    // Rejects the " num" column header, dashed separator, "Total" footer and blank lines; every
    // other line is treated as a class entry.
    if (StringUtils.isBlank(line) ||
      line.startsWith(" num") ||
      line.startsWith("-") ||
      line.startsWith("Total"))
    {
      return false;
    }
    return true;
  }
}
