/*
 * Serves the resource API from a directory tree under basePath, using java.nio.file.Files for
 * checks, reads, writes, listings and deletion. Most operations turn their FilePath into an NIO
 * path through appendToNioPath, which normalizes it and rejects results that would leave basePath,
 * so they throw IllegalArgumentException for such paths. Lookups and listings hand back
 * FileResourceImpl and FolderResourceImpl objects built with this instance. IOExceptions surface
 * as UncheckedIOException, while targets that are checked first and found missing give false, an
 * empty array, an empty stream or an empty Optional.
 */
package ch.veltavan.util.io.resource.nio;

import ch.veltavan.util.io.resource.FilePath;
import ch.veltavan.util.io.resource.FileResource;
import ch.veltavan.util.io.resource.FileSystemProvider;
import ch.veltavan.util.io.resource.FolderResource;
import ch.veltavan.util.io.resource.Resource;
import ch.veltavan.util.io.resource.RootFolder;
import ch.veltavan.util.io.resource.spi.BaseFileSystem;
import ch.veltavan.util.io.resource.spi.FileResourceImpl;
import ch.veltavan.util.io.resource.spi.FolderResourceImpl;
import ch.veltavan.util.io.resource.spi.RootFolderImpl;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URI;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.OpenOption;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.time.Instant;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Stream;

/**
 * @see NioFileSystemProvider#create(Path)
 */
public class NioPathFileSystem implements BaseFileSystem
{
  /**
   * Built once per instance with this file system; field initializers run before the constructor
   * body, so basePath is still unset at that moment.
   */
  private final RootFolder root = new RootFolderImpl(this);
  private final Path basePath;

  public NioPathFileSystem(Path basePath)
  {
    this.basePath = basePath;
  }

  @Override
  public String name()
  {
    return basePath.toString();
  }

  @Override
  public RootFolder root()
  {
    return root;
  }

  @Override
  public FileSystemProvider provider()
  {
    return NioFileSystemProvider.INSTANCE;
  }

  @Override
  public void close()
  {
    // nothing to close for a plain path
  }

  @Override
  public boolean fileExists(FilePath path)
  {
    // False both for a missing path and for a folder.
    return Files.isRegularFile(appendToNioPath(basePath, path));
  }

  @Override
  public boolean folderExists(FilePath path)
  {
    return Files.isDirectory(appendToNioPath(basePath, path));
  }

  /**
   * The relative part is built with the base path's own NIO file system, so zip-based paths
   * resolve too; normalize removes "." and folds "..", e.g. "a/../b" becomes "b", while
   * "a/../../b" becomes "../b" and is rejected. The empty path gives an empty relative path, which
   * resolves to basePath itself.
   */
  private static Path appendToNioPath(Path path, FilePath filePath)
  {
    Path relative = path.getFileSystem().getPath(filePath.toString()).normalize();
    if (relative.isAbsolute() || relative.getRoot() != null || relative.startsWith(".."))
    {
      throw new IllegalArgumentException("Path '" + filePath + "' is outside of '" + path + "'.");
    }
    return path.resolve(relative);
  }

  /**
   * Delete a file or folder located at <code>path</code> in the file system.
   * @return <code>true</code> if a file or folder has been deleted.
   */
  @Override
  public boolean delete(FilePath path)
  {
    Path nioPath = appendToNioPath(basePath, path);
    // A missing target is reported as false, not as an error.
    if (!Files.exists(nioPath))
    {
      return false;
    }

    if (Files.isRegularFile(nioPath))
    {
      try
      {
        Files.delete(nioPath);
        return true;
      }
      catch (IOException ex)
      {
        throw new UncheckedIOException(ex);
      }
    }

    try
    {
      // Post-order walk: files are deleted while visiting, and each folder only after all its
      // entries, so it is empty when deleted.
      Files.walkFileTree(nioPath, new SimpleFileVisitor<Path>()
      {
        @Override
        public FileVisitResult visitFile(Path file, BasicFileAttributes attrs)
                throws IOException
        {
          Files.delete(file);
          return FileVisitResult.CONTINUE;
        }

        @Override
        public FileVisitResult postVisitDirectory(Path dir, IOException fail)
                throws IOException
        {
          // fail is set when listing the folder's entries failed; rethrowing aborts the walk
          // instead of trying to delete a non-empty folder.
          if (fail == null)
          {
            Files.delete(dir);
            return FileVisitResult.CONTINUE;
          }
          throw fail;
        }
      });
      return true;
    }
    catch (IOException ex)
    {
      throw new UncheckedIOException("Could not delete directory '" + path + "'", ex);
    }
  }

  @Override
  public boolean createFolder(FolderResource folder)
  {
    try
    {
      Path nioPath = appendToNioPath(basePath, folder.path());
      // An existing folder gives false; createDirectories also creates any missing parents.
      if (Files.isDirectory(nioPath))
      {
        return false;
      }
      Files.createDirectories(nioPath);
      return true;
    }
    catch (FileAlreadyExistsException ex)
    {
      // createDirectories throws this when the path, or one of its parents, exists as something
      // other than a folder.
      throw BaseFileSystem.fileAlreadyExistsException(folder.path(), ex);
    }
    catch (IOException ex)
    {
      throw new UncheckedIOException(ex);
    }
  }

  @Override
  public void write(FileResource file, byte[] bytes, boolean append)
  {
    Path nioPath = appendToNioPath(basePath, file.path());
    try
    {
      if (Files.isDirectory(nioPath))
      {
        throw BaseFileSystem.folderAlreadyExistsException(file.path());
      }
      var parent = nioPath.getParent();
      if (!Files.isDirectory(parent))
      {
        Files.createDirectories(parent);
      }
      // With no options Files.write creates or truncates, so append=false replaces the whole
      // content; append=true adds to an existing file or creates it.
      var options = append ? new OpenOption[]{StandardOpenOption.APPEND, StandardOpenOption.CREATE}
              : new OpenOption[0];
      Files.write(nioPath, bytes, options);
    }
    catch (FileAlreadyExistsException ex)
    {
      // Raised by createDirectories when part of the parent chain exists as a non-folder.
      throw BaseFileSystem.folderAlreadyExistsException(file.path(), ex);
    }
    catch (IOException ex)
    {
      throw new UncheckedIOException(ex);
    }
  }

  @Override
  public byte[] read(FileResource file)
  {
    Path nioPath = appendToNioPath(basePath, file.path());
    // A missing path or a folder gives an empty array rather than an exception.
    if (!Files.isRegularFile(nioPath))
    {
      return new byte[0];
    }
    try
    {
      return Files.readAllBytes(nioPath);
    }
    catch (NoSuchFileException ex)
    {
      // file may have been removed after the check above
      return new byte[0];
    }
    catch (IOException ex)
    {
      throw new UncheckedIOException(ex);
    }
  }

  @Override
  public InputStream inputStream(FileResource file)
  {
    Path nioPath = appendToNioPath(basePath, file.path());
    try
    {
      // No existence check: a missing file fails here with a wrapped NoSuchFileException, and the
      // caller owns and must close the stream.
      return Files.newInputStream(nioPath);
    }
    catch (IOException ex)
    {
      throw new UncheckedIOException(ex);
    }
  }

  @Override
  public Optional<FileResource> findFile(FolderResource folder, FilePath relativePath)
  {
    // The returned resource keeps this joined, unnormalized path, e.g. "a/../b", even though the
    // check ran on the normalized one.
    FilePath path = folder.path().append(relativePath);
    Path nioPath = appendToNioPath(basePath, path);
    if (Files.isRegularFile(nioPath))
    {
      return Optional.of(FileResourceImpl.create(this, path));
    }
    return Optional.empty();
  }

  @Override
  public Optional<FolderResource> findFolder(FolderResource folder, FilePath relativePath)
  {
    FilePath path = folder.path().append(relativePath);
    Path nioPath = appendToNioPath(basePath, path);
    if (Files.isDirectory(nioPath))
    {
      return Optional.of(FolderResourceImpl.create(this, path));
    }
    return Optional.empty();
  }

  @Override
  public Optional<Resource> findResource(FolderResource folder, FilePath relativePath)
  {
    FilePath path = folder.path().append(relativePath);
    Path nioPath = appendToNioPath(basePath, path);
    // The regular-file check runs first; anything neither a file nor a folder gives empty.
    if (Files.isRegularFile(nioPath))
    {
      return Optional.of(FileResourceImpl.create(this, path));
    }
    if (Files.isDirectory(nioPath))
    {
      return Optional.of(FolderResourceImpl.create(this, path));
    }
    return Optional.empty();
  }

  @Override
  public String toString()
  {
    return "nio:file://" + basePath.getFileName();
  }

  @Override
  public Stream<FileResource> files(FilePath path)
  {
    // Every entry that is not a directory, not only regular files, is listed as a file.
    return resources(path, p -> !Files.isDirectory(p))
            .map(this::toFileResource);
  }

  @Override
  public Stream<FolderResource> folders(FilePath path)
  {
    return resources(path, p -> Files.isDirectory(p))
            .map(this::toFolderResource);
  }

  @Override
  public Stream<Resource> resources(FilePath path)
  {
    // Resolved here so that toResource can test each NIO entry while still building its FilePath
    // from the caller's path.
    Path nioPath = appendToNioPath(basePath, path);

    return resources(nioPath, p -> true)
            .map(nioSubPath ->
    {
      return toResource(path, nioSubPath);
    });
  }

  private Stream<FilePath> resources(FilePath path, Predicate<Path> filter)
  {
    Path nioPath = appendToNioPath(basePath, path);
    // Maps each listed NIO entry back to a child FilePath of the given path.
    return resources(nioPath, filter)
            .map(nioSubPath ->
    {
      return appendToFilePath(path, nioSubPath);
    });
  }

  private Stream<Path> resources(Path nioPath, Predicate<Path> filter)
  {
    // A missing path or a regular file lists as an empty stream.
    if (!Files.isDirectory(nioPath))
    {
      return Stream.empty();
    }

    // collect eagerly so the directory stream can be closed
    try (Stream<Path> paths = Files.list(nioPath))
    {
      // Files.list gives no ordering guarantee, so the order of listed resources is not defined.
      return paths
              .filter(filter)
              .toList().stream();
    }
    catch (IOException ex)
    {
      throw new UncheckedIOException(ex);
    }
  }

  private Resource toResource(FilePath parentPath, Path nioPath)
  {
    FilePath path = appendToFilePath(parentPath, nioPath);
    // The folder-or-file decision is made per entry while mapping, after the listing was
    // collected.
    if (Files.isDirectory(nioPath))
    {
      return toFolderResource(path);
    }
    return toFileResource(path);
  }

  private FilePath appendToFilePath(FilePath path, Path nioPath)
  {
    // Adds only the entry's last name as one segment, e.g. parent "docs" and entry
    // ".../docs/a.txt" give "docs/a.txt".
    return path.append(nioPath.getFileName().toString());
  }

  private FileResource toFileResource(FilePath path)
  {
    return FileResourceImpl.create(this, path);
  }

  private FolderResource toFolderResource(FilePath path)
  {
    return FolderResourceImpl.create(this, path);
  }

  @Override
  public Instant lastModifiedTime(FilePath path)
  {
    // Goes through milliseconds, so any finer precision of the file time is dropped.
    return Instant.ofEpochMilli(attributes(path).lastModifiedTime().toMillis());
  }

  @Override
  public long size(FilePath path)
  {
    // attributes wraps the NoSuchFileException for a missing path, so size and lastModifiedTime
    // throw instead of returning a default.
    return attributes(path).size();
  }

  @Override
  public boolean readonly(FilePath path)
  {
    // Files.isWritable is false for a missing path, so a missing file or folder reports as
    // read-only.
    return !Files.isWritable(appendToNioPath(basePath, path));
  }

  private BasicFileAttributes attributes(FilePath path)
  {
    Path nioPath = appendToNioPath(basePath, path);
    try
    {
      return Files.readAttributes(nioPath, BasicFileAttributes.class);
    }
    catch (IOException ex)
    {
      throw new UncheckedIOException(ex);
    }
  }

  @Override
  public URI fileUri(FilePath path)
  {
    Path nioPath = appendToNioPath(basePath, path);
    return nioPath.toUri();
  }

  @Override
  public URI folderUri(FilePath path)
  {
    // Folders use the same conversion as files, through Path.toUri.
    return fileUri(path);
  }

}
