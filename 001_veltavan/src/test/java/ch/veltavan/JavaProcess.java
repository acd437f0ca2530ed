package ch.veltavan;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: runs a main class or a source file in a separate JVM on the test class path.
 */
public class JavaProcess
{
  public final int exitCode;
  public final String out;
  public final String err;

  private JavaProcess(int exitCode, String out, String err)
  {
    this.exitCode = exitCode;
    this.out = out;
    this.err = err;
  }

  public static Process start(File workDir, List<String> jvmOptions, String... mainAndArgs) throws IOException
  {
    List<String> command = new ArrayList<>();
    command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
    command.addAll(jvmOptions);
    command.addAll(Arrays.asList("-cp", System.getProperty("java.class.path"),
            "--add-exports", "java.xml/com.sun.org.apache.xerces.internal.dom=ALL-UNNAMED",
            "--add-exports", "java.naming/com.sun.jndi.toolkit.url=ALL-UNNAMED"));
    command.addAll(Arrays.asList(mainAndArgs));
    return new ProcessBuilder(command).directory(workDir)
            .redirectOutput(new File(workDir, "stdout.txt"))
            .redirectError(new File(workDir, "stderr.txt"))
            .start();
  }

  public static JavaProcess run(File workDir, String... mainAndArgs) throws Exception
  {
    return run(workDir, List.of(), mainAndArgs);
  }

  public static JavaProcess run(File workDir, List<String> jvmOptions, String... mainAndArgs) throws Exception
  {
    Process process = start(workDir, jvmOptions, mainAndArgs);
    process.getOutputStream().close();
    if (!process.waitFor(60, TimeUnit.SECONDS))
    {
      process.destroyForcibly();
      throw new AssertionError("timeout: " + Arrays.toString(mainAndArgs));
    }
    return finished(process, workDir);
  }

  public static JavaProcess finished(Process process, File workDir) throws IOException
  {
    return new JavaProcess(process.exitValue(), read(workDir, "stdout.txt"), read(workDir, "stderr.txt"));
  }

  private static String read(File workDir, String name) throws IOException
  {
    return Files.readString(new File(workDir, name).toPath(), Charset.defaultCharset());
  }
}
