package ch.veltavan.util.io.resource;

/**
 * The top folder of a {@link FileSystem}; its path is {@link FilePath#EMPTY}.
 */
public interface RootFolder extends FolderResource
{
}
