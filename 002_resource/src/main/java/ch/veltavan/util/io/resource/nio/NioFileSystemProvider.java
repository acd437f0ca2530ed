package ch.veltavan.util.io.resource.nio;

import ch.veltavan.util.io.resource.FileSystem;
import ch.veltavan.util.io.resource.FileSystemProvider;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.nio.file.FileSystemNotFoundException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.util.Map;

public class NioFileSystemProvider implements FileSystemProvider
{
  /**
   * Stateless singleton; the constructor is private.
   */
  public static final NioFileSystemProvider INSTANCE = new NioFileSystemProvider();

  private NioFileSystemProvider()
  {
  }

  /**
   * Creates a {@link ch.veltavan.util.io.resource.FileSystem} based on NIO in an existing path.
   *
   * @param basePath of the NIO file system
   * @return a new file system
   */
  public static FileSystem create(Path basePath)
  {
    return new NioPathFileSystem(basePath);
  }

  /**
   * Creates a {@link ch.veltavan.util.io.resource.FileSystem} based on NIO in a zip or jar file.
   *
   * @param zipFs to manage the file system
   * @param closeNioFs <code>true</code> closes the <code>zipFs</code> when the method {@link FileSystem#close()}
   *        is invoked.
   * @return a new file system
   */
  private static FileSystem createZipBased(java.nio.file.FileSystem zipFs, boolean closeNioFs)
  {
    return new NioFileSystem(zipFs, closeNioFs);
  }

  /**
   * Creates a {@link ch.veltavan.util.io.resource.FileSystem} based on NIO in a zip or jar file.
   *
   * @param zipFs to manage the file system
   * @return a new file system that does not close the <code>zipFs</code>, because its lifecycle is external.
   */
  public static FileSystem createZipBased(java.nio.file.FileSystem zipFs)
  {
    // The caller keeps ownership. Closing the returned file system leaves zipFs open.
    return createZipBased(zipFs, false);
  }

  /**
   * Creates a {@link ch.veltavan.util.io.resource.FileSystem} based on NIO in a zip or jar file.
   *
   * @param pathToZip to manage the file system
   * @return a new file system
   * @throws UncheckedIOException if the zip file system could not be opened or created
   */
  public static FileSystem createZipBased(Path pathToZip)
  {
    // The "jar:" scheme on the file URI selects the JDK zip file system provider for this archive.
    URI uri = URI.create("jar:" + pathToZip.toAbsolutePath().toUri());
    try
    {
      // A zip file system already open elsewhere stays open when the returned one is closed.
      return createZipBased(FileSystems.getFileSystem(uri), false);
    }
    catch (FileSystemNotFoundException notOpen)
    {
      // Otherwise the returned file system owns the zip file system and closes it in close().
    }
    try
    {
      return createZipBased(createZipFileSystem(uri), true);
    }
    catch (IOException ex)
    {
      throw new UncheckedIOException(ex);
    }
  }

  private static java.nio.file.FileSystem createZipFileSystem(URI uri) throws IOException
  {
    try
    {
      // Reuses a zip file system already open for this URI. newFileSystem would fail for a URI
      // that is already open.
      return FileSystems.getFileSystem(uri);
    }
    catch (FileSystemNotFoundException ex)
    {
      // With "create" set to "true", the zip provider creates a new empty archive when the file
      // does not exist yet.
      Map<String, String> options = Map.of("create", Boolean.TRUE.toString());
      return FileSystems.newFileSystem(uri, options);
    }
  }

}
