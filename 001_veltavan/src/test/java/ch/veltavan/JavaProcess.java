/*
 * Starts a child JVM with the test class path and the given options, and sends its output to
 * temporary files instead of pipes, so a child that writes a lot never blocks. start leaves stdin
 * open for the test to write to; run closes it and waits. The public result fields are filled only
 * by waitFor.
 */
package ch.veltavan;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: runs a main class or a source file in a separate JVM on the test class path; its
 * output goes to temporary files that are read when it has ended.
 */
public class JavaProcess
{
  private final Process process;
  private final File outFile;
  private final File errFile;
  public int exitCode;
  public String out;
  public String err;

  private JavaProcess(File workDir, List<String> jvmOptions, String... mainAndArgs) throws IOException
  {
    List<String> command = new ArrayList<>();
    // The child uses the same Java installation as the running tests.
    command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
    // JVM options go before -cp and the main class, where the launcher reads them; everything
    // after the main class goes to the program.
    command.addAll(jvmOptions);
    command.addAll(Arrays.asList("-cp", System.getProperty("java.class.path"),
            "--add-exports", "java.xml/com.sun.org.apache.xerces.internal.dom=ALL-UNNAMED",
            "--add-exports", "java.naming/com.sun.jndi.toolkit.url=ALL-UNNAMED"));
    command.addAll(Arrays.asList(mainAndArgs));
    outFile = File.createTempFile("stdout", ".txt");
    errFile = File.createTempFile("stderr", ".txt");
    // Deleted when the test JVM exits, not after each run.
    outFile.deleteOnExit();
    errFile.deleteOnExit();
    process = new ProcessBuilder(command).directory(workDir).redirectOutput(outFile).redirectError(errFile).start();
  }

  public static JavaProcess start(File workDir, List<String> jvmOptions, String... mainAndArgs) throws IOException
  {
    return new JavaProcess(workDir, jvmOptions, mainAndArgs);
  }

  public static JavaProcess run(File workDir, String... mainAndArgs) throws Exception
  {
    return run(workDir, List.of(), mainAndArgs);
  }

  public static JavaProcess run(File workDir, List<String> jvmOptions, String... mainAndArgs) throws Exception
  {
    JavaProcess process = start(workDir, jvmOptions, mainAndArgs);
    // Closing stdin gives a child that reads input an end of stream instead of an endless wait.
    process.input().close();
    return process.waitFor();
  }

  public OutputStream input()
  {
    return process.getOutputStream();
  }

  /**
   * Waits at most a minute for the end, then reads the exit code and the output.
   */
  public JavaProcess waitFor() throws Exception
  {
    if (!process.waitFor(60, TimeUnit.SECONDS))
    {
      // The hung child is killed before the AssertionError, so it does not outlive the test.
      process.destroyForcibly();
      throw new AssertionError("timeout: " + process.info().commandLine().orElse(""));
    }
    exitCode = process.exitValue();
    // Read with the platform default charset; both files are complete once the child has ended.
    out = Files.readString(outFile.toPath(), Charset.defaultCharset());
    err = Files.readString(errFile.toPath(), Charset.defaultCharset());
    return this;
  }
}
