package ch.veltavan.memory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.List;

/**
 * Iterates over the valid lines of a file or stream.
 *
 * @param <T> the return type
 */
public abstract class AbstractFileIterator<T> implements Iterator<T>
{
  /**
   * Holds every line in memory. It is set once by a constructor.
   */
  List<String> content = null;

  /**
   * creates the iterator based on the content of the given file.
   *
   * @param file the file to read
   * @throws IOException if something goes wrong reading the file.
   */
  AbstractFileIterator(File file) throws IOException
  {
    // A null or missing file throws IllegalArgumentException. The file is decoded with the
    // platform default charset.
    if (file != null && file.exists())
    {
      content = Files.readAllLines(file.toPath(), Charset.defaultCharset());
    }
    else
    {
      throw new IllegalArgumentException("The given file doesn't exist.");
    }
  }

  /**
   * creates the iterator based on the given stream's content.
   *
   * @param input the stream to be read
   * @throws IOException if something goes wrong reading from the stream.
   */
  AbstractFileIterator(InputStream input) throws IOException
  {
    // Reads the stream to its end but does not close it. Lines split on \n, \r or \r\n, and the
    // resulting list is unmodifiable.
    content = new String(input.readAllBytes(), Charset.defaultCharset()).lines().toList();
  }

  /** current read position in file */
  int index = -1;

  @Override
  public final boolean hasNext()
  {
    // Does not move the position. Each call rescans from the current line.
    int nextIndex = nextLineIndex();
    if (nextIndex >= 0)
    {
      return true;
    }
    return false;
  }

  @Override
  public final T next()
  {
    int nextIndex = nextLineIndex();
    if (nextIndex >= 0)
    {
      index = nextIndex;
      return createInstance(content.get(index));
    }
    // Returns null once no valid line remains.
    return null;
  }

  @Override
  public void remove()
  {
    throw new UnsupportedOperationException();
  }

  /**
   * Resets the iterator.
   */
  public void reset()
  {
    // Restarts from the first line without rereading. The content stays as first read.
    index = -1;
  }

  /**
   * Provides an instance for the current line.
   *
   * @param line the current line of the file to read
   * @return the next object read from the file
   */
  protected abstract T createInstance(String line);

  /**
   * checks if the given line is a valid one
   *
   * @param line (of type: <code>String</code>)
   * @return if the line is valid
   */
  protected abstract boolean isLineValid(String line);

  /**
   * computes the index of the next line
   *
   * @return the index
   */
  private int nextLineIndex()
  {
    // Starts after the current line and skips lines that isLineValid rejects. -1 means none
    // remain.
    int currentIndex = index;

    currentIndex++;
    while (currentIndex < content.size())
    {
      String line = content.get(currentIndex);
      if (isLineValid(line))
      {
        return currentIndex;
      }
      currentIndex++;
    }
    return -1;
  }

}
