/*
 * Handle for one folder that stores only its file system and path. file() and folder() build child
 * handles by appending a relative path, without checking whether anything exists there. The find
 * methods, the listings and create() ask the file system. allFiles walks the whole subtree by
 * recursing through folders().
 */
package ch.veltavan.util.io.resource.spi;

import ch.veltavan.util.io.resource.FilePath;
import ch.veltavan.util.io.resource.FileResource;
import ch.veltavan.util.io.resource.FolderResource;
import ch.veltavan.util.io.resource.Resource;

import java.util.Optional;
import java.util.stream.Stream;

/**
 * A folder that hands every call on to its file system.
 */
public class FolderResourceImpl implements FolderResource
{
  private final BaseFileSystem fileSystem;
  private final FilePath path;

  protected FolderResourceImpl(BaseFileSystem fileSystem, FilePath path)
  {
    this.fileSystem = fileSystem;
    this.path = path;
  }

  public static FolderResource create(BaseFileSystem fileSystem, FilePath path)
  {
    return new FolderResourceImpl(fileSystem, path);
  }

  @Override
  public FilePath path()
  {
    return path;
  }

  @Override
  public FileResource file(FilePath filePath)
  {
    // The appended path is not checked here. A path such as "../../outside.txt" becomes a handle,
    // and the file system rejects it only when the handle is used.
    return FileResourceImpl.create(fileSystem, path.append(filePath));
  }

  @Override
  public FolderResource folder(FilePath folderPath)
  {
    // This calls the static create(BaseFileSystem, FilePath), not the instance method create().
    return create(fileSystem, path.append(folderPath));
  }

  @Override
  public Optional<FileResource> findFile(FilePath filePath)
  {
    return fileSystem.findFile(this, filePath);
  }

  @Override
  public Optional<FolderResource> findFolder(FilePath folderPath)
  {
    return fileSystem.findFolder(this, folderPath);
  }

  @Override
  public Optional<Resource> findResource(FilePath resourcePath)
  {
    return fileSystem.findResource(this, resourcePath);
  }

  @Override
  public Stream<FileResource> files()
  {
    return fileSystem.files(path);
  }

  @Override
  public Stream<FolderResource> folders()
  {
    return fileSystem.folders(path);
  }

  @Override
  public Stream<Resource> resources()
  {
    return fileSystem.resources(path);
  }

  @Override
  public FolderResource create()
  {
    // The boolean result is ignored, so calling create() on an existing folder simply returns this
    // handle. Returning this allows chains like root.folder("docs").create().
    fileSystem.createFolder(this);
    return this;
  }

  @Override
  public Stream<FileResource> allFiles()
  {
    // The walk lists this folder's files first, then recurses into each subfolder. The order
    // depends on the underlying listings, so callers that need a fixed order must sort.
    return Stream.concat(files(), folders().flatMap(FolderResource::allFiles));
  }

  @Override
  public String toString()
  {
    return fileSystem + "/" + path;
  }
}
