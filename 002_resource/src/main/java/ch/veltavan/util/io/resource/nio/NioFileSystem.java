/*
 * Exposes a whole java.nio.file.FileSystem, such as an opened zip, through the path-based file
 * system rooted at its "/" path, and closes that file system as well on close() when closeNioFs is
 * set.
 */
package ch.veltavan.util.io.resource.nio;

import java.io.IOException;
import java.io.UncheckedIOException;

public class NioFileSystem extends NioPathFileSystem
{

  private final java.nio.file.FileSystem nioFs;
  private final boolean closeNioFs;

  public NioFileSystem(java.nio.file.FileSystem nioFs, boolean closeNioFs)
  {
    super(nioFs.getPath("/"));
    this.nioFs = nioFs;
    this.closeNioFs = closeNioFs;
  }

  @Override
  public void close()
  {
    super.close();
    if (!closeNioFs)
    {
      return;
    }
    try
    {
      nioFs.close();
    }
    catch (IOException ex)
    {
      throw new UncheckedIOException(ex);
    }
  }

  @Override
  public String toString()
  {
    var fsString = nioFs.toString();
    return "nio:jar:file://" + fsString.substring(fsString.lastIndexOf('/') + 1);
  }

}
