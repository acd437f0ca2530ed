/*
 * Opens the file's bytes unchanged straight from disk; the caller owns and must close the returned
 * stream.
 */
package ch.veltavan.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

public class OriginalFileContentProvider implements IFileContentProvider
{
  @Override
  public InputStream getInputStream(File file) throws IOException
  {
    return Files.newInputStream(file.toPath());
  }
}
