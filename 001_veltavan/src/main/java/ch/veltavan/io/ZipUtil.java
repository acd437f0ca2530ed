/*
 * Unpacks a zip archive into a directory, packs a directory tree into a new zip, checks whether a
 * file opens as a zip, and reads one named entry of a zip stream into memory. Extraction rejects
 * any entry that would resolve outside the target directory and gives each written file its entry
 * time. Directory times are gathered during the pass and applied in a final walk, because writing
 * files into a directory changes its modification time. Packing copies the walked tree through a
 * zip file system and rethrows the first copy failure only after the archive is closed.
 */
package ch.veltavan.io;

import ch.veltavan.log.Logger;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class ZipUtil
{
  private static final Logger LOGGER = Logger.getLogger(ZipUtil.class);

  public static void extractFromZipFile(Path zipFile, Path targetDirectory, boolean forceOverwriteExisting) throws IOException
  {
    // Directory entry times are kept here and applied only once every file has been written, so
    // later writes into a directory cannot overwrite the time it was given.
    Map<File, Long> directoryTimestamps = new HashMap<>();
    LOGGER.debug("Unzipping from {0} into {1}", zipFile, targetDirectory);
    try (ZipFile zip = new ZipFile(zipFile.toFile(), StandardCharsets.ISO_8859_1);)
    {
      Enumeration<? extends ZipEntry> entries = zip.entries();
      while (entries.hasMoreElements())
      {
        final ZipEntry entry = entries.nextElement();
        final File path = new File(targetDirectory.toFile(), entry.getName());
        // reject entries that would end up outside of the target directory
        if (!path.toPath().toAbsolutePath().normalize().startsWith(targetDirectory.toAbsolutePath().normalize()))
        {
          // For example, with target "/out" the entry "../a.txt" normalizes to "/a.txt" and fails.
          // startsWith compares whole path components, so "/outside/a" is not counted as inside
          // "/out" either.
          throw new IOException("Zip entry is outside of the target directory: " + entry.getName());
        }
        if (entry.isDirectory())
        {
          // A directory that already exists is not an error, even when overwriting is not forced,
          // and its entry time is still recorded.
          if (!path.exists())
          {
            LOGGER.debug("Unzipping folder: {0}", path.getPath());
            if (!path.mkdirs())
            {
              throw new IOException("Could not create directory " + path.getAbsolutePath());
            }
          }
          directoryTimestamps.put(path, entry.getTime());
          continue;
        }

        // A file entry may come before its directory entry or have none, so openStream creates any
        // missing parent folders.
        try (InputStream in = zip.getInputStream(entry);
                OutputStream os = openStream(forceOverwriteExisting, path);)
        {
          in.transferTo(os);
          path.setLastModified(entry.getTime());
        }
      }
      // Runs after the loop so that no later file write can change a directory time it sets.
      setLastModifiedTimestamp(targetDirectory.toFile(), directoryTimestamps);
    }
  }

  private static OutputStream openStream(boolean forceOverwriteExisting, final File path) throws IOException
  {
    // An existing file throws only when overwriting is not forced; with forcing, FileOutputStream
    // truncates it.
    if (path.exists() && !forceOverwriteExisting)
    {
      throw new IOException("File " + path.getAbsolutePath() + " already exists");
    }
    else
    {
      // Ensure .../directory is a directory and exists
      File parentDirectory = path.getParentFile();
      if (!parentDirectory.exists())
      {
        // The mkdirs result is ignored; if creation fails, opening the FileOutputStream below
        // throws.
        parentDirectory.mkdirs();
      }
    }
    return new FileOutputStream(path);
  }

  private static void setLastModifiedTimestamp(File currentDir, Map<File, Long> directoryTimestamps)
  {
    // listFiles returns null for a non-directory or on an I/O error, which is handled as having no
    // children.
    File[] subDirs = currentDir.listFiles();
    if (subDirs == null)
    {
      subDirs = new File[0];
    }
    for (File subDir : subDirs)
    {
      if (subDir.isDirectory())
      {
        setLastModifiedTimestamp(subDir, directoryTimestamps);
      }
    }
    // Lookup is by File equality, so only directories whose path matches a key built during
    // extraction get a time; any other directory keeps its own.
    Long timestamp = directoryTimestamps.get(currentDir);
    if (timestamp != null)
    {
      currentDir.setLastModified(timestamp);
    }
  }

  public static boolean isValidZipFile(Path path)
  {
    // Only checks that the file opens as a zip; the entries themselves are not read.
    try (ZipFile zipfile = new ZipFile(path.toFile());)
    {
    }
    catch (IOException ex)
    {
      return false;
    }
    return true;
  }

  /**
   * Creates a zip file from a given folder.
   *
   * @param dir the folder
   * @param zip the target
   * @throws IOException if an entry could not be written to the zip
   */
  public static void zipDir(final Path dir, final Path zip) throws IOException
  {
    if (!Files.isDirectory(dir))
    {
      throw new IllegalArgumentException("Given 'dir' is not a directory");
    }

    // Creates the target's parent folders; the result is ignored, and a failure shows up when the
    // zip file system is created.
    zip.toAbsolutePath().toFile().getParentFile().mkdirs();

    final Map<String, String> options = new HashMap<>();
    options.put("create", Boolean.TRUE.toString());

    // The "jar:" scheme selects the zip file system provider, and the "create" option lets it make
    // a new archive.
    final URI zipUri = URI.create("jar:" + zip.toUri());
    // The lambda cannot throw checked exceptions, so the walk goes on past failures and only the
    // first one is kept; later ones are dropped.
    final AtomicReference<IOException> firstException = new AtomicReference<>(null);
    try (FileSystem zipFs = FileSystems.newFileSystem(zipUri, options);
            Stream<Path> walker = Files.walk(dir);)
    {
      walker.forEach(file -> {
        // use a path relative to the given folder inside the zip
        String relativePath = dir.relativize(file).toString();
        try
        {
          // The walked root relativizes to "" and is skipped. Files.walk visits parents before
          // children, so each folder exists in the zip before its contents are copied.
          if (!relativePath.isEmpty())
          {
            Files.copy(file,
                    zipFs.getPath(relativePath),
                    StandardCopyOption.COPY_ATTRIBUTES);
          }
        }
        catch (IOException ex)
        {
          if (firstException.get() == null)
          {
            firstException.set(ex);
          }
        }
      });
    }
    // Thrown only after the file system is closed, so the archive is written even if some entries
    // failed.
    if (firstException.get() != null)
    {
      throw firstException.get();
    }
  }

  /**
   * Reads the content of the first entry whose name matches one of the given names.
   *
   * @param zipIn the zip stream
   * @param fileNames the entry names to look for
   * @return the content of the entry or <code>null</code> if no entry matches
   * @throws IOException if the zip stream could not be read
   */
  public static InputStream fileInputStreamOfZipInputStream(ZipInputStream zipIn, String... fileNames) throws IOException
  {
    ZipEntry entry = findEntry(zipIn, fileNames);
    if (entry == null)
    {
      return null;
    }
    // After findEntry the stream is positioned at the matching entry, and readAllBytes reads only
    // up to that entry's end.
    return new ByteArrayInputStream(zipIn.readAllBytes());
  }

  private static ZipEntry findEntry(ZipInputStream zipIn, String... names) throws IOException
  {
    ZipEntry entry;
    // Consumes the stream: entries that do not match are skipped for good, and if nothing matches
    // the stream ends up exhausted.
    while ((entry = zipIn.getNextEntry()) != null)
    {
      String entryName = entry.getName();
      // Names must match exactly, case included.
      if (Arrays.stream(names).anyMatch(name -> name.equals(entryName)))
      {
        return entry;
      }
    }
    return null;
  }

}
