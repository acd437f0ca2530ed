/*
 * Root handle whose path is FilePath.EMPTY, so any path below it is just the appended relative
 * path.
 */
package ch.veltavan.util.io.resource.spi;

import ch.veltavan.util.io.resource.FilePath;
import ch.veltavan.util.io.resource.RootFolder;

/**
 * The root folder of a file system. It only stores the file system, which may still be under
 * construction.
 */
public class RootFolderImpl extends FolderResourceImpl implements RootFolder
{
  public RootFolderImpl(BaseFileSystem fileSystem)
  {
    super(fileSystem, FilePath.EMPTY);
  }
}
