package ch.veltavan.util.io.resource;

/**
 * A file or a folder of a {@link FileSystem}.
 */
public interface Resource
{
  /**
   * @return the path of this resource from the root of its file system
   */
  FilePath path();
}
