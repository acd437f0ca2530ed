package ch.veltavan.io;

import ch.veltavan.log.Logger;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * <p>
 * The generated temp files will all be deleted which are annotated with 
 * {@link TemporaryFile.Builder#deleteOnExit()}. Each file will be removed once the static hooks
 * in this class are invoked.
 * </p>
 * 
 */
public class TemporaryFile
{
  private static final String LOG_MESSAGE = "Cannot not delete the following temporary files {0}";
  /**
   * contains all files which are deleted on shutdown hook
   */
  private static final List<Path> cleanupFiles = new CopyOnWriteArrayList<Path>();
  private static final Logger LOGGER = Logger.getClassLogger(TemporaryFile.class);
  /**
   * Package-visible and non-final so another deleter can be substituted. The default ignores a
   * file that is already gone, so that file is not counted as a failure.
   */
  static FileDeleter fileDeleter = Files::deleteIfExists;
  
  static
  {
    // Runs once, when the class is initialised. The hook is therefore registered before any
    // builder can add a file to the cleanup list.
    DeleteShutdownHook.add();
  }
  
  /**
   * Files can either be created via {@link TemporaryFile.Builder#toFile()} or {@link TemporaryFile.Builder#toPath()}
   * @return a new builder of a temporary file
   */
  public static Builder create()
  {
    return new Builder();
  }
  
  public static final class Builder
  {
    private Path directory;
    private String prefix;
    private String suffix;
    private boolean cleanAndDelete;
    
    /**
     * Setting the directory to create the temporary file in.
     * @param directory the directory
     * @return the builder
     */
    public Builder insideDirectory(Path directory)
    {
      this.directory = directory;
      return this;
    }

    /**
     * Setting the prefix for the temporary file.
     * @param prefix
     * @return the builder
     * @see Files#createTempFile(Path, String, String, java.nio.file.attribute.FileAttribute...)
     */
    public Builder prefix(String prefix)
    {
      this.prefix = prefix;
      return this;
    }
    
    /**
     * Setting the suffix for the temporary file
     * @param suffix
     * @return the builder
     * @see Files#createTempFile(Path, String, String, java.nio.file.attribute.FileAttribute...)
     */
    public Builder suffix(String suffix)
    {
      this.suffix = suffix;
      return this;
    }
    
    /**
     * Annotate the temporary files for deletion once shutdown hooks are executed.
     * @return the builder
     */
    public Builder deleteOnExit()
    {
      this.cleanAndDelete = true;
      return this;
    }

    /**
     * Creates the temporary file
     * @return a path to the temporary file
     * @throws IOException if an IO error occurs
     */
    public Path toPath() throws IOException
    {
      Path path = createTempFile();
      if (cleanAndDelete)
      {
        // Only files built with deleteOnExit are tracked. A path is added only after it was
        // created successfully.
        cleanupFiles.add(path);
      }
      return path;
    }
    
    /**
     * Creates the temporary file
     * @return a File to the temporary file
     * @throws IOException if an IO error occurs
     */
    public File toFile() throws IOException
    {
      return toPath().toFile();
    }

    private Path createTempFile() throws IOException
    {
      if (directory != null)
      {
        return Files.createTempFile(directory, prefix, suffix);
      }
      // Without a directory, the default temporary directory is used. A null suffix becomes ".tmp"
      // under Files.createTempFile.
      return Files.createTempFile(prefix, suffix);
    }
  }
  
  private static final class DeleteShutdownHook extends Thread
  {
    /**
     * This is the one instance registered with the Runtime. A thread can be started only once, so
     * runHook starts a new instance instead and leaves this one unstarted for shutdown.
     */
    private static final DeleteShutdownHook INSTANCE = new DeleteShutdownHook();
    
    private DeleteShutdownHook()
    {
      super("Delete temporary files");
    }
    
    static void add()
    {
      Runtime.getRuntime().addShutdownHook(INSTANCE);
    }
    
    static void runHook()
    {
      new DeleteShutdownHook().start();
    }
    
    @Override
    public void run()
    {
      LinkedHashMap<Path, IOException> failed = new LinkedHashMap<>();
      
      for (Path file : files())
      {
        delete(file, failed);
      }
        
      if (!failed.isEmpty())
      {
        // Every failed path is listed, but only the first exception is passed along. A failure
        // never stops the remaining deletions.
        LOGGER.debug(LOG_MESSAGE, failed.values().iterator().next(), failed.keySet());
      }
    }

    private List<Path> files()
    {
      // Copying and then removing the copied paths means a later run, such as the real shutdown
      // after runHook, does not retry paths already handled, but handles one queued meanwhile.
      ArrayList<Path> paths = new ArrayList<Path>(cleanupFiles);
      cleanupFiles.removeAll(paths);
      return paths;
    }
    
    private static void delete(Path tempFile, Map<Path, IOException> failed)
    {
      try
      {
        fileDeleter.deleteIfExists(tempFile);
      }
      catch (IOException ex)
      {
        // If a path is listed twice, the first failure for it is kept.
        failed.putIfAbsent(tempFile, ex);
      }
    }
  }
  
  /**
   * Runs all shutdown hooks, can be useful for tests which will not call
   * {@link System#exit(int)}. This method has only package scope.
   */
  static void runHook()
  {
    DeleteShutdownHook.runHook();
  }
  
  static List<Path> cleanupFiles()
  {
    return cleanupFiles;
  }
  
  interface FileDeleter
  {
    void deleteIfExists(Path path) throws IOException;
  }
}
