package ch.veltavan.cli;

import com.sun.jna.ptr.IntByReference;

import org.apache.commons.lang3.SystemUtils;

import picocli.CommandLine.Help;

public class AnsiTerminal
{
  /**
   * Evaluated once when the class loads, so the Windows console mode is changed at most once per
   * JVM.
   */
  private static final Help.Ansi ansi = evaluateAnsi();

  public static Help.Ansi getAnsi()
  {
    return ansi;
  }

  /**
   * @return whether the evaluated {@link #ansi} is enabled
   * @see #getAnsi()
   */
  public static final boolean isEnabled()
  {
    return getAnsi().enabled();
  }

  private static Help.Ansi evaluateAnsi()
  {
    // ANSI is forced on only when virtual terminal processing could be switched on; otherwise AUTO
    // leaves the decision to picocli.
    if (SystemUtils.IS_OS_WINDOWS && enableAnsiConsole())
    {
      // activate output styling on Windows if possible
      return Help.Ansi.ON;
    }
    return Help.Ansi.AUTO;
  }

  private static boolean enableAnsiConsole()
  {
    WindowsConsoleApi windowsConsoleApi = WindowsConsoleApi.INSTANCE;
    WindowsConsoleApi.HANDLE hConsole = windowsConsoleApi.GetStdHandle(WindowsConsoleApi.STD_OUTPUT_HANDLE);
    if (hConsole == WindowsConsoleApi.INVALID_HANDLE_VALUE)
    {
      // unable to retrieve handle
      return false;
    }

    IntByReference dwModeRef = new IntByReference();
    boolean result = windowsConsoleApi.GetConsoleMode(hConsole, dwModeRef);
    if (!result)
    {
      // error getting the mode
      return false;
    }

    // The OR keeps the console's existing mode flags and only adds virtual terminal processing.
    int dwMode = dwModeRef.getValue() | WindowsConsoleApi.ENABLE_VIRTUAL_TERMINAL_PROCESSING;
    result = windowsConsoleApi.SetConsoleMode(hConsole, dwMode);
    if (!result)
    {
      // error setting the mode
      return false;
    }

    return true;
  }
}
