/*
 * Derives name parts from paths and deletes, copies or checks write access for file trees on the
 * default file system. toBasename and toExtension split the file name at its last dot, so
 * "archive.tar.gz" gives "archive.tar" and "gz". The failures in delete and copyDirectory surface
 * as UncheckedIOException, so callers need no checked exception handling.
 */
package ch.veltavan.io;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;

import org.apache.commons.lang3.StringUtils;

public interface PathUtils
{
  static String toFilename(Path path)
  {
    return path.getFileName().toString();
  }

  static String toFilename(String path)
  {
    return toFilename(Path.of(path));
  }

  static String toBasename(Path path)
  {
    // With no dot in the name, the whole file name is returned, e.g. "README" stays "README".
    return StringUtils.substringBeforeLast(toFilename(path), ".");
  }

  static String toBasename(String path)
  {
    return toBasename(Path.of(path));
  }

  static String toExtension(Path path)
  {
    // The file name is taken first, so a dot in a directory name such as "a.d/file" does not count
    // and the result is "".
    return toExtension(toFilename(path));
  }

  static String toExtension(String path)
  {
    return StringUtils.substringAfterLast(path, ".");
  }

  static void delete(Path path)
  {
    if (path == null)
    {
      return;
    }
    // A missing path or a null one is a no-op, not an error.
    if (!Files.exists(path))
    {
      return;
    }
    // Files.walk includes the root itself, so the root is removed last.
    try (var stream = Files.walk(path))
    {
      // delete children before their parent directories; one that cannot be deleted is thrown
      stream.sorted(Comparator.reverseOrder())
          .map(Path::toFile)
          .forEach(file -> {
            if (!file.delete())
              throw new UncheckedIOException(new IOException("Cannot delete " + file));
          });
    }
    catch (IOException ex)
    {
      throw new UncheckedIOException(ex);
    }
  }

  static void copyDirectory(Path source, Path target)
  {
    // Only the parent is created; the walk then creates target itself, because the first walked
    // entry is source, whose relative path "" resolves to target.
    createParentDirectories(target);
    try (var walker = Files.walk(source))
    {
      walker.forEach(fileToCopy -> {
            var relativePath = source.relativize(fileToCopy).toString();
            var targetFile = target.resolve(relativePath);

            // Directories that already exist are kept, so REPLACE_EXISTING never meets a non-empty
            // directory; files are always overwritten.
            if (Files.exists(targetFile) && (fileToCopy.equals(source) || Files.isDirectory(fileToCopy)))
            {
              return;
            }

            try
            {
              // Copying a directory creates an empty one; its contents follow later in the walk,
              // which visits parents before their children.
              Files.copy(fileToCopy, targetFile, StandardCopyOption.COPY_ATTRIBUTES, StandardCopyOption.REPLACE_EXISTING);
            }
            catch (IOException ex1)
            {
              throw new UncheckedIOException(ex1);
            }
          });
    }
    catch (IOException ex)
    {
      throw new UncheckedIOException(ex);
    }
  }

  private static void createParentDirectories(Path target)
  {
    var targetParent = target.getParent();
    if ((targetParent != null) && !Files.exists(targetParent))
    {
      try
      {
        Files.createDirectories(targetParent);
      }
      catch (IOException ex)
      {
        throw new RuntimeException(ex);
      }
    }
  }

  static boolean isWriteable(Path file)
  {
    // For a file not yet created, the nearest existing ancestor decides; the path is made absolute
    // so getParent can climb up to the root.
    var existing = firstExisting(file.toAbsolutePath());
    return Files.isWritable(existing);
  }

  private static Path firstExisting(Path path)
  {
    if (Files.exists(path))
    {
      return path;
    }

    return firstExisting(path.getParent());
  }
}
