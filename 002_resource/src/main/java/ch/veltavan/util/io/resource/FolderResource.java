package ch.veltavan.util.io.resource;

import java.util.Optional;
import java.util.stream.Stream;

/**
 * All String... overloads go through FilePath.of. So file("a/b") and file("a", "b") address the
 * same resource, null and blank segments are dropped, and calling with no segments addresses this
 * folder itself.
 */
public interface FolderResource extends Resource
{
  /**
   * @param segments of the file path
   * @return a file resource at given folder. May not exist.
   */
  default FileResource file(String... segments)
  {
    // Never checks existence; use findFile to get an empty Optional for a missing file.
    return file(FilePath.of(segments));
  }

  /**
   * Find a file at given path.
   *
   * @param path within this folder
   * @return the file. May not exist.
   */
  FileResource file(FilePath path);

  /**
   * @param segments of the folder path
   * @return a folder resource below this folder. May not exist.
   */
  default FolderResource folder(String... segments)
  {
    return folder(FilePath.of(segments));
  }

  /**
   * Find a folder at given path.
   *
   * @param path within this folder
   * @return the folder. May not exist.
   */
  FolderResource folder(FilePath path);

  /**
   *
   * @param segments of the file path
   * @return the file, if it exists
   */
  default Optional<FileResource> findFile(String... segments)
  {
    // Returns empty when the path is missing or is a folder, unlike file(), which always returns a
    // handle.
    return findFile(FilePath.of(segments));
  }

  /**
   * Search for a file at given path.
   *
   * @param path path to search
   * @return the file, if it exists
   */
  Optional<FileResource> findFile(FilePath path);

  /**
   *
   * @param segments of the file path
   * @return the folder, if it exists
   */
  default Optional<FolderResource> findFolder(String... segments)
  {
    return findFolder(FilePath.of(segments));
  }

  /**
   * Search for a folder at given path.
   *
   * @param path path to search
   * @return the folder, if it exists
   */
  Optional<FolderResource> findFolder(FilePath path);

  /**
   *
   * @param segments of the file path
   * @return the resource, if it exists
   */
  default Optional<Resource> findResource(String... segments)
  {
    return findResource(FilePath.of(segments));
  }

  /**
   * Search for a resource at the given path.
   *
   * @param path path to search
   * @return the resource, if it exists
   */
  Optional<Resource> findResource(FilePath path);

  /**
   * Streams the files of this folder resources.
   * @return stream of all files within this folder
   */
  Stream<FileResource> files();

  /**
   * Streams the sub folders of this folder resources.
   * @return stream of all sub folders within this folder
   */
  Stream<FolderResource> folders();

  /**
   * Streams resources {@link #files()} and {@link #folders()}
   * @return a stream of all folder and files in this folder
   */
  Stream<Resource> resources();

  /**
   * Creates this folder resource
   * @return the folder resource
   */
  FolderResource create();

  /**
   * Streams all files that are nested in this folder and all subfolder.
   * @return stream of all files in any subfolder of this folder
   */
  Stream<FileResource> allFiles();

}
