/*
 * Abstracts how a file's content is opened as a stream for reading.
 */
package ch.veltavan.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public interface IFileContentProvider
{
  public InputStream getInputStream(File file) throws IOException;
}
