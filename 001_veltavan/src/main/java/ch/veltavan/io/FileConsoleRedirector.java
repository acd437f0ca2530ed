/*
 * Copies everything written to System.out and System.err into a log file as well, stripping ANSI
 * escape sequences from the file copy only. The constructor fixes the file path. redirect swaps
 * both standard streams for tees that share one filtered file stream, and a shutdown hook closes
 * that stream on exit.
 */
package ch.veltavan.io;

import ch.veltavan.log.Logger;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.TeeOutputStream;

public class FileConsoleRedirector
{
  private static final Logger LOGGER = Logger.getLogger(FileConsoleRedirector.class);
  private final Path file;

  public FileConsoleRedirector(String instanceName)
  {
    this.file = getConsoleLogPath(instanceName);
  }

  /**
   * Builds logs/console.log or logs/console_<name>.log relative to the working directory and
   * creates the logs directory first; a failure to create it is rethrown unchecked.
   */
  public static Path getConsoleLogPath(String instanceName)
  {
    String filename = "console";
    if (instanceName != null)
    {
      filename += "_" + instanceName;
    }

    Path logsDir = Path.of("logs");
    if (!Files.exists(logsDir))
    {
      try
      {
        Files.createDirectory(logsDir);
      }
      catch (IOException ex)
      {
        throw new RuntimeException(ex);
      }
    }

    var escapedFilename = FileUtil.escapeFileName(filename);
    return logsDir.resolve(escapedFilename + ".log");
  }

  public void redirect()
  {
    OutputStream fos = null;
    try
    {
      fos = new AnsiEscapeSequnceFilter(Files.newOutputStream(file));
      PrintStream out = new PrintStream(new TeeOutputStream(System.out, fos));
      PrintStream err = new PrintStream(new TeeOutputStream(System.err, fos));

      System.setOut(out);
      System.setErr(err);
      // Both tees write to the same file stream, so only the hook closes it, not either
      // PrintStream.
      Runtime.getRuntime().addShutdownHook(new FileCloser(fos));
    }
    catch (IOException ex)
    {
      LOGGER.error("could not redirect console log to file", ex);
      IOUtils.closeQuietly(fos);
    }
  }

  class FileCloser extends Thread
  {
    private final OutputStream fos;

    FileCloser(OutputStream fos)
    {
      super("File console redirector file closer");
      this.fos = fos;
    }

    @Override
    public void run()
    {
      IOUtils.closeQuietly(fos);
    }
  }

  private static class AnsiEscapeSequnceFilter extends FilterOutputStream
  {
    private static final int ESCAPE = 27;
    private static final int CSI_START_CHAR = 0x5B;

    private boolean csiSequence;
    private boolean escapeSequence;

    public AnsiEscapeSequnceFilter(OutputStream out)
    {
      super(out);
    }

    @Override
    public void write(int b) throws IOException
    {
      // Example: ESC [ 3 1 m drops all five bytes; after ESC, a byte other than [ is dropped too
      // and ends the sequence. Array writes reach this method byte by byte through
      // FilterOutputStream.
      if (csiSequence)
      {
        if (Character.isLetter(b))
        {
          csiSequence = false;
          escapeSequence = false;
        }
        return;
      }

      if (escapeSequence)
      {
        if (b == CSI_START_CHAR)
        {
          csiSequence = true;
        }
        else
        {
          escapeSequence = false;
        }
        return;
      }

      if (b == ESCAPE)
      {
        escapeSequence = true;
        return;
      }

      super.write(b);
    }
  }
}
