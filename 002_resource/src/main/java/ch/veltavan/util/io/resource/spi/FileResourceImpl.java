/*
 * Handle for one file that stores only its file system and path. Creating a handle therefore
 * touches no storage, and a handle may name a file that does not exist. Each method forwards to
 * the BaseFileSystem. Content operations pass the handle itself, while existence, deletion and
 * metadata calls pass the path.
 */
package ch.veltavan.util.io.resource.spi;

import ch.veltavan.util.io.resource.FilePath;
import ch.veltavan.util.io.resource.FileResource;

import java.io.InputStream;
import java.net.URI;
import java.time.Instant;

/**
 * A file that hands every call on to its file system.
 */
public class FileResourceImpl implements FileResource
{
  private final BaseFileSystem fileSystem;
  private final FilePath path;

  /**
   * The constructor is protected, so code outside subclasses and the package goes through create,
   * which returns the interface type.
   */
  protected FileResourceImpl(BaseFileSystem fileSystem, FilePath path)
  {
    this.fileSystem = fileSystem;
    this.path = path;
  }

  public static FileResource create(BaseFileSystem fileSystem, FilePath path)
  {
    return new FileResourceImpl(fileSystem, path);
  }

  @Override
  public FilePath path()
  {
    return path;
  }

  @Override
  public boolean exists()
  {
    return fileSystem.fileExists(path);
  }

  @Override
  public byte[] read()
  {
    // This passes the handle rather than the path, so the file system receives the resource object
    // it is asked to read.
    return fileSystem.read(this);
  }

  @Override
  public void write(byte[] content)
  {
    // The false flag replaces any existing content.
    fileSystem.write(this, content, false);
  }

  @Override
  public void append(byte[] content)
  {
    // The true flag adds to the existing content; the file system creates the file if it is
    // missing.
    fileSystem.write(this, content, true);
  }

  @Override
  public InputStream inputStream()
  {
    return fileSystem.inputStream(this);
  }

  @Override
  public boolean delete()
  {
    return fileSystem.delete(path);
  }

  @Override
  public long size()
  {
    return fileSystem.size(path);
  }

  @Override
  public Instant lastModifiedTime()
  {
    return fileSystem.lastModifiedTime(path);
  }

  @Override
  public boolean readonly()
  {
    return fileSystem.readonly(path);
  }

  @Override
  public URI uri()
  {
    return fileSystem.fileUri(path);
  }

  @Override
  public String toString()
  {
    // The string joins the file system's own string form with the relative path.
    return fileSystem + "/" + path;
  }
}
