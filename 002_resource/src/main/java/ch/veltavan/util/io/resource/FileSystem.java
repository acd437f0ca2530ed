/*
 * A named tree of resources, reached from root(), that is closed after use.
 */
package ch.veltavan.util.io.resource;

/**
 * A tree of folders and files, e.g. in a folder or in a zip file.
 */
public interface FileSystem extends AutoCloseable
{
  String name();

  RootFolder root();

  FileSystemProvider provider();

  @Override
  void close();
}
