package ch.veltavan.io;

import ch.veltavan.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * Various methods to support File IO
 */
public class FileUtil
{
  /**
   * Retrieves all files in a given directory.
   * @param path directory
   * @return files, not included are directories
   */
  public static List<Path> getFiles(Path path) throws IOException
  {
    List<Path> files = new ArrayList<Path>();
    // The stream is closed even if iteration throws. A missing path or one that is not a directory
    // makes newDirectoryStream throw IOException.
    try (DirectoryStream<Path> dir = Files.newDirectoryStream(path))
    {
      for (Path file : dir)
      {
        // isDirectory follows symbolic links, so a link to a directory is also left out.
        if (!Files.isDirectory(file))
        {
          files.add(file);
        }
      }
    }
    return files;
  }
  
  /**
   * Retrieves the working directory of this java application
   * @return current working directory
   */
  public static File getWorkingDirectory()
  {
    return new File(System.getProperty("user.dir"));
  }
  
  /**
   * Escapes a file name to remove invalid characters.
   * @param fileName the filename including invalid characters (e.g would:would-not:work.text)
   * @return fileName without invalid characters (e.g would_would-not_work.text)
   */
  public static String escapeFileName(String fileName)
  {
    // Only colons are replaced, as in "a:b.txt" becoming "a_b.txt".
    return StringUtil.copyReplace(fileName, ":", "_");
  }
  
  /**
   * @param path path to resolve
   * @return the canonical path. If the path can not be resolved to the canonical
   *         path, the absolute path is returned (e.g. if the resource does not 
   *         exist).
   */
  public static Path toCanonical(Path path)
  {
    try
    {
      // toRealPath resolves links and needs the file to exist. Otherwise the absolute path is
      // returned, and it is not normalized.
      return path.toRealPath();
    }
    catch (IOException ex)
    {
      return path.toAbsolutePath();
    }
  }

  /**
   * Reads a whole text file with the platform charset.
   * @param file the file to read
   * @return the content of the file
   */
  public static String getFileContent(File file) throws IOException
  {
    return FileUtils.readFileToString(file, Charset.defaultCharset());
  }

  /**
   * Creates a new temporary directory that is deleted with its content when the JVM exits.
   * @see TemporaryDirectory.Builder#cleanAndDeleteOnExit()
   */
  public static File createTemporaryDirectoryWhichIsDeleteOnExit() throws IOException
  {
    return TemporaryDirectory.create().cleanAndDeleteOnExit().toPath().toFile();
  }
}
