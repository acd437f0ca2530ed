/*
 * Launches commands, URLs and files through the platform's opener: cmd start on Windows, open on
 * macOS and xdg-open on Linux. The static block picks one ShellImpl by OS once, when the class
 * loads. On any other OS the field stays null, and each public method then throws IOException.
 * Every public call delegates to that instance, and openUrl and openFile both end in the same open
 * method.
 */
package ch.veltavan.util;

import java.io.File;
import java.io.IOException;

import org.apache.commons.lang3.SystemUtils;

public abstract class Shell
{
  private static ShellImpl shell;

  static {
    if (SystemUtils.IS_OS_WINDOWS) {
      shell = new WinShell();
    }
    else if (SystemUtils.IS_OS_MAC) {
      shell = new MacShell();
    }
    else if (SystemUtils.IS_OS_LINUX) {
      shell = new LinuxShell();
    }
  }

  private Shell()
  {
    super();
  }

  public static Process exec(String[] cmd, String title)
      throws IOException
  {
    if (shell == null) {
      throw new IOException("No shell support for this OS");
    }

    return shell.exec(cmd, title);
  }

  public static Process openUrl(String url)
      throws IOException
  {
    if (shell == null) {
      throw new IOException("No shell support for this OS");
    }

    return shell.openUrl(url);
  }

  public static Process openFile(String path)
      throws IOException
  {
    if (shell == null) {
      throw new IOException("No shell support for this OS");
    }

    return shell.openFile(path);
  }


  private static abstract class ShellImpl
  {
    abstract Process exec(String[] cmd, String title)
        throws IOException;

    Process openUrl(String url)
        throws IOException
    {
      return open(url);
    }

    Process openFile(String file)
        throws IOException
    {
      return open(file);
    }

    abstract Process open(String thing)
        throws IOException;

  }

  private static class MacShell
      extends ShellImpl
  {
    @Override
    Process exec(String[] cmd, String title)
        throws IOException
    {
      // The command is shifted one slot right so that open receives the original program and its
      // arguments; the title is not used here.
      String[] extCmd = new String[cmd.length+1];
      System.arraycopy(cmd, 0, extCmd, 1, cmd.length);
      extCmd[0] = "open";

      return Runtime.getRuntime().exec(extCmd);
    }

    @Override
    Process open(String thing)
        throws IOException
    {
      return Runtime.getRuntime().exec(new String[] {"open", thing});
    }
  }

  private static class WinShell extends ShellImpl
  {

    WinShell ()
    {
      super();
    }

    @Override
    Process exec(String[] cmd, String title)
        throws IOException
    {
      // Five leading slots hold cmd, /c, start, the window title and /normal, so {"a.exe","x"}
      // becomes cmd /c start title /normal a.exe x.
      String[] extCmd = new String[cmd.length+5];
      System.arraycopy(cmd, 0, extCmd, 5, cmd.length);
      extCmd[0] = "cmd";
      extCmd[1] = "/c";
      extCmd[2] = "start";
      extCmd[3] = title;
      extCmd[4] = "/normal";

      Process process = Runtime.getRuntime().exec(extCmd);
      // Blocks until the cmd wrapper exits, which happens once start has launched the target; an
      // interruption is rethrown as an unchecked exception.
      waitTillCmdProcessHasBeenExecuted(process);
      return process;
    }

    /**
     * Waits until the 'cmd /c start' process has terminated.
     * @param process
     */
    private void waitTillCmdProcessHasBeenExecuted(Process process)
    {
      try
      {
        process.waitFor();
      }
      catch (InterruptedException ex)
      {
        throw new IvyRuntimeException(ex);
      }
    }

    @Override
    Process open(String thing)
        throws IOException
    {
      // An unescaped & separates commands in cmd, so each one is caret-escaped; if the string
      // already contains any ^&, no & is changed.
      if (thing != null
          && thing.indexOf("&")>-1
          && thing.indexOf("^&")==-1)
      {
        thing = thing.replace("&", "^&");
      }
      return Runtime.getRuntime().exec(new String[] { "cmd", "/c", "start", "Open document with default application", "/normal", thing });
    }

  }

  private static class LinuxShell
      extends ShellImpl
  {

    /**
     * Shared by all calls: it is created lazily once and deleted on JVM exit, and every launched
     * process appends its standard output to it.
     */
    private static File tempFile = null;

    private static File getTempFile() throws IOException
    {
      if (tempFile == null)
      {
        tempFile = File.createTempFile(Shell.class.getName(), ".out");
        tempFile.deleteOnExit();
      }
      return tempFile;
    }

    private Process exec(String[] cmd) throws IOException
    {
      // Output goes to the shared temp file rather than a pipe, so the caller never needs to drain
      // the process's output stream.
      return new ProcessBuilder(cmd).redirectOutput(ProcessBuilder.Redirect.appendTo(getTempFile())).start();
    }

    @Override
    Process exec(String[] cmd, String title)
        throws IOException
    {
      String[] extCmd = new String[cmd.length+1];
      System.arraycopy(cmd, 0, extCmd, 1, cmd.length);
      extCmd[0] = "xdg-open";

      return exec(extCmd);
    }

    @Override
    Process open(String thing)
        throws IOException
    {
      return exec(new String[] {"xdg-open", thing});
    }

  }

}
