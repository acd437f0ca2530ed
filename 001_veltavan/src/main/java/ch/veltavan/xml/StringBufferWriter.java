/*
 * A Writer over a StringBuffer; flush and close do nothing, so the buffer stays usable after
 * close.
 */
package ch.veltavan.xml;

import java.io.Writer;

/**
 * A Writer that appends to a StringBuffer.
 */
public class StringBufferWriter extends Writer
{
  private final StringBuffer buffer;

  public StringBufferWriter(StringBuffer buffer)
  {
    this.buffer = buffer;
  }

  @Override
  public void write(char[] cbuf, int off, int len)
  {
    buffer.append(cbuf, off, len);
  }

  @Override
  public void write(String str, int off, int len)
  {
    // This append takes an end index, so off + len turns the length into one: off 2 and len 3
    // append characters 2 to 4.
    buffer.append(str, off, off + len);
  }

  @Override
  public void flush()
  {
  }

  @Override
  public void close()
  {
  }
}
