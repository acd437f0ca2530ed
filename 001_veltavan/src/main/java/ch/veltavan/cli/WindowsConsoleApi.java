/*
 * Gives a JNA binding to kernel32 through the single INSTANCE field; the JNA default options pick
 * the Unicode or ANSI variant of each function.
 */
package ch.veltavan.cli;

import com.sun.jna.Native;
import com.sun.jna.platform.win32.Kernel32;
import com.sun.jna.win32.W32APIOptions;

/**
 * The console functions of the Windows kernel32 library, as jna-platform's {@link Kernel32}
 * declares them. The library is loaded on first use, so only on Windows.
 */
interface WindowsConsoleApi extends Kernel32
{
  WindowsConsoleApi INSTANCE = Native.load("kernel32", WindowsConsoleApi.class, W32APIOptions.DEFAULT_OPTIONS);
}
