/*
 * Contract that the generic resource objects delegate to. FileResourceImpl and FolderResourceImpl
 * hold only this file system and a path, and every query or change is answered here. Some calls
 * receive the path and others receive the resource object itself. Lookups return Optional, so a
 * missing entry gives an empty result rather than an error. The listing methods stream the
 * children of a folder path. The static factories build the unchecked exceptions thrown when a
 * file and a folder collide at one path.
 */
package ch.veltavan.util.io.resource.spi;

import ch.veltavan.util.io.resource.FilePath;
import ch.veltavan.util.io.resource.FileResource;
import ch.veltavan.util.io.resource.FileSystem;
import ch.veltavan.util.io.resource.FolderResource;
import ch.veltavan.util.io.resource.Resource;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URI;
import java.nio.file.FileAlreadyExistsException;
import java.time.Instant;
import java.util.Optional;
import java.util.stream.Stream;

/**
 * What a file system implements, so that {@link FileResourceImpl} and {@link FolderResourceImpl}
 * can hand their calls on to it. Paths are relative to the root of the file system.
 */
public interface BaseFileSystem extends FileSystem
{
  boolean fileExists(FilePath path);

  boolean folderExists(FilePath path);

  /**
   * @return <code>true</code> if a file or folder has been deleted
   */
  boolean delete(FilePath path);

  /**
   * @return <code>false</code> if the folder exists already
   */
  boolean createFolder(FolderResource folder);

  /**
   * With append false the content is replaced, and with append true it is added at the end;
   * FileResourceImpl uses the two forms for write and append.
   */
  void write(FileResource file, byte[] bytes, boolean append);

  byte[] read(FileResource file);

  InputStream inputStream(FileResource file);

  /**
   * relativePath is resolved against the given folder, so "deep/note.txt" looked up from docs
   * finds docs/deep/note.txt.
   */
  Optional<FileResource> findFile(FolderResource folder, FilePath relativePath);

  Optional<FolderResource> findFolder(FolderResource folder, FilePath relativePath);

  Optional<Resource> findResource(FolderResource folder, FilePath relativePath);

  Stream<FileResource> files(FilePath path);

  Stream<FolderResource> folders(FilePath path);

  Stream<Resource> resources(FilePath path);

  Instant lastModifiedTime(FilePath path);

  long size(FilePath path);

  boolean readonly(FilePath path);

  URI fileUri(FilePath path);

  URI folderUri(FilePath path);

  /**
   * @return the exception for a file that is in the way of a folder
   */
  static UncheckedIOException fileAlreadyExistsException(FilePath path, IOException cause)
  {
    // The message quotes the path as returned by its toString, for example "A file already exists
    // at 'top.txt'".
    return new UncheckedIOException("A file already exists at '" + path + "'", cause);
  }

  /**
   * @return the exception for a folder that is in the way of a file
   */
  static UncheckedIOException folderAlreadyExistsException(FilePath path)
  {
    // This builds a FileAlreadyExistsException for the path as the cause, so callers without an
    // IOException of their own still get one in the chain.
    return folderAlreadyExistsException(path, new FileAlreadyExistsException(path.toString()));
  }

  /**
   * @return the exception for a folder that is in the way of a file
   */
  static UncheckedIOException folderAlreadyExistsException(FilePath path, IOException cause)
  {
    return new UncheckedIOException("A folder already exists at '" + path + "'", cause);
  }
}
