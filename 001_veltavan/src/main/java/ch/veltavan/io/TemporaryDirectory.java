/*
 * Creates temporary directories through a Builder and deletes or empties them with a chosen way of
 * handling failures. Directories built with cleanAndDeleteOnExit go into a static queue. A
 * shutdown hook, registered when the class is loaded, deletes them. Every deletion walks the tree
 * and does not stop at the first error: each path that fails is kept with its first IOException in
 * an insertion-ordered map. The chosen FailureHandling then decides whether to throw, log or
 * ignore the collected result.
 */
package ch.veltavan.io;

import ch.veltavan.log.Logger;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Create un-existing temporary directories so that you
 * have full access to delete them if needed.
 *
 */
public class TemporaryDirectory
{
  private static final String MESSAGE = "Cannot not delete the following temporary files or directories ";
  private static final String LOG_MESSAGE = MESSAGE+"{0}";
  /**
   * A copy-on-write list, so the hook can copy and remove entries while other threads keep adding.
   */
  private static final List<Path> cleanupDirs = new CopyOnWriteArrayList<>();
  private static final Logger LOGGER = Logger.getClassLogger(TemporaryDirectory.class);
  /**
   * All file and directory deletions go through this; it is package visible, so code in the
   * package can replace it.
   */
  static FileDeleter fileDeleter = Files::delete;

  static
  {
    CleanAndDeleteShutdownHook.add();
  }

  public static Builder create()
  {
    return new Builder();
  }

  public static void deleteOrThrowUnchecked(Path temporaryDirectory) throws UncheckedIOException
  {
    cleanAndDelete(temporaryDirectory, true, FailureHandling.THROW_UNCHECKED);
  }

  /**
   * THROW wraps a checked IOException in an UncheckedIOException; it is unwrapped here so callers
   * get the IOException that holds the message and the first cause.
   */
  public static void deleteOrThrow(Path temporaryDirectory) throws IOException
  {
    try
    {
      cleanAndDelete(temporaryDirectory, true, FailureHandling.THROW);
    }
    catch (UncheckedIOException ex)
    {
      throw ex.getCause();
    }
  }

  public static void deleteOrLogWarning(Path temporaryDirectory)
  {
    cleanAndDelete(temporaryDirectory, true, FailureHandling.LOG_WARNING);
  }

  public static void deleteOrIgnore(Path temporaryDirectory)
  {
    cleanAndDelete(temporaryDirectory, true, FailureHandling.IGNORE);
  }

  /**
   * Passing false for deleteRoot removes everything below the directory but keeps the directory
   * itself.
   */
  public static void cleanOrThrow(Path temporaryDirectory) throws IOException
  {
    try
    {
      cleanAndDelete(temporaryDirectory, false, FailureHandling.THROW);
    }
    catch (UncheckedIOException ex)
    {
      throw ex.getCause();
    }
  }

  static void runHook()
  {
    // Runs the shutdown hook manually in a new thread
    CleanAndDeleteShutdownHook.runHook();
  }

  static List<Path> cleanupDirs()
  {
    return cleanupDirs;
  }

  private static void cleanAndDelete(Path temporaryDirectory, boolean deleteRoot, FailureHandling failureHandling)
  {
    // Insertion order makes the reported cause the first failure met during the walk.
    LinkedHashMap<Path, IOException> failed = new LinkedHashMap<>();
    cleanAndDelete(temporaryDirectory, deleteRoot, failed);
    if (!failed.isEmpty())
    {
      var cause = failed.values().iterator().next();
      var paths = failed.keySet();
      switch (failureHandling)
      {
        case THROW:
          throw new UncheckedIOException(new IOException(MESSAGE+paths, cause));
        case THROW_UNCHECKED:
          // Unlike THROW, the message goes directly on the unchecked exception, with the first
          // IOException as its cause.
          throw new UncheckedIOException(MESSAGE+paths, cause);
        case LOG_WARNING:
          LOGGER.warn(LOG_MESSAGE, cause, paths);
          break;
        default:
          break;
      }
    }
  }

  private static void cleanAndDelete(Path dir, boolean deleteRoot, Map<Path, IOException> failed) {
    try
    {
      // Only a full delete treats a missing directory as already done; clean-only on a missing
      // directory is reported as a failure.
      if (deleteRoot && !Files.exists(dir))
      {
        return;
      }
      Files.walkFileTree(dir, new CleanAndDeleteVisitor(dir, deleteRoot, failed));
    }
    catch (IOException ex)
    {
      // putIfAbsent keeps any earlier failure the visitor already recorded for the root.
      failed.putIfAbsent(dir, ex);
    }
  }

  interface FileDeleter
  {
    void delete(Path path) throws IOException;
  }

  public enum FailureHandling
  {
    THROW,
    THROW_UNCHECKED,
    LOG_WARNING,
    IGNORE
  }

  private static final class CleanAndDeleteShutdownHook extends Thread
  {
    /**
     * This one instance is registered with the Runtime; a Thread can be started only once, so
     * manual runs use new instances.
     */
    private static final CleanAndDeleteShutdownHook INSTANCE = new CleanAndDeleteShutdownHook();

    private CleanAndDeleteShutdownHook()
    {
      super("Clean and delete temporary directories");
    }

    static void add()
    {
      Runtime.getRuntime().addShutdownHook(INSTANCE);
    }

    static void runHook()
    {
      new CleanAndDeleteShutdownHook().start();
    }

    @Override
    public void run()
    {
      // Failures from all queued directories are gathered in one map; at shutdown they are logged
      // only at debug level.
      var failed = new LinkedHashMap<Path, IOException>();
      for (final var dir : this.directories())
      {
        TemporaryDirectory.cleanAndDelete(dir, true, failed);
      }
      if (!failed.isEmpty())
      {
        LOGGER.debug(LOG_MESSAGE, failed.values().iterator().next(), failed.keySet());
      }
    }

    private List<Path> directories()
    {
      var directories = new ArrayList<Path>(cleanupDirs);
      // Removing the copied paths means each queued directory is processed once, even if the hook
      // runs again at shutdown, and one queued meanwhile stays for the next run.
      cleanupDirs.removeAll(directories);
      return directories;
    }
  }

  public static final class Builder
  {
    /**
     * Null means the platform default temporary location.
     */
    private Path directory;
    private String prefix = "";
    private boolean cleanAndDelete;

    public Builder insideDirectory(Path directory)
    {
      this.directory = directory;
      return this;
    }

    public Builder prefix(String prefix)
    {
      this.prefix = prefix;
      return this;
    }

    public Builder cleanAndDeleteOnExit()
    {
      this.cleanAndDelete = true;
      return this;
    }

    /**
     * Creates a temporary directory at the path defined by
     * by {@link #insideDirectory(Path)} and {@link #prefix(String)}
     *
     * @return the Path of the created temporary directory
     * @throws IOException if the directory could not be created.
     */
    public Path toPath() throws IOException
    {
      Path path = createTempDir();
      if (this.cleanAndDelete)
      {
        // A directory is queued only after it was created, so failed creations leave nothing in
        // the queue.
        cleanupDirs.add(path);
      }
      return path;
    }

    private Path createTempDir() throws IOException
    {
      if (directory != null)
      {
        // The JDK appends a unique generated part to the prefix, so repeated calls never return
        // the same directory.
        return Files.createTempDirectory(this.directory, this.prefix);
      }
      return Files.createTempDirectory(this.prefix);
    }
  }

  private static final class CleanAndDeleteVisitor extends SimpleFileVisitor<Path>
  {
    private final Map<Path, IOException> failed;
    private final Path rootDir;
    private final boolean deleteRoot;

    CleanAndDeleteVisitor(Path rootDir, boolean deleteRoot, Map<Path, IOException> failed)
    {
      this.rootDir = rootDir;
      this.deleteRoot = deleteRoot;
      this.failed = failed;
    }

    @Override
    public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException
    {
      try
      {
        // walkFileTree does not follow symbolic links by default, so a link is deleted here and
        // its target is not.
        fileDeleter.delete(file);
      }
      catch (IOException ex)
      {
        failed.putIfAbsent(file, ex);
      }
      return FileVisitResult.CONTINUE;
    }

    @Override
    public FileVisitResult visitFileFailed(Path file, IOException exc) throws IOException
    {
      // An entry that could not be read is recorded, and the walk goes on with its siblings.
      failed.putIfAbsent(file, exc);
      return FileVisitResult.CONTINUE;
    }

    @Override
    public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException
    {
      // A directory whose children could not all be read or deleted is usually still non-empty, so
      // its own delete fails too; putIfAbsent keeps whichever failure came first.
      if (exc != null)
      {
        failed.putIfAbsent(dir, exc);
      }
      // When only cleaning, the root is kept while all of its descendants are deleted.
      if (!deleteRoot && dir.equals(rootDir))
      {
        return FileVisitResult.CONTINUE;
      }
      try
      {
        fileDeleter.delete(dir);
      }
      catch (IOException ex)
      {
        failed.putIfAbsent(dir, ex);
      }
      return FileVisitResult.CONTINUE;
    }
  }

}
