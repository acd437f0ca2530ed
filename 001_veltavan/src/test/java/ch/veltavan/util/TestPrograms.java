/*
 * Starts small programs in a separate JVM through JavaProcess, with the temporary folder as the
 * working directory, and checks their exit codes, output and any files they leave. This covers the
 * scrambler's printed results, the uncaught-exception dumper with and without assertions enabled,
 * and a program that makes the JVM crash.
 */
package ch.veltavan.util;

import ch.veltavan.JavaProcess;
import ch.veltavan.jvm.JvmCrasher;

import java.io.File;
import java.util.List;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TestPrograms
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void simpleScramblerPrintsScrambles() throws Exception
  {
    JavaProcess result = JavaProcess.run(tmp.getRoot(), SimpleScrambler.class.getName());
    Assert.assertEquals(0, result.exitCode);
    Assert.assertTrue(result.out, result.out.startsWith("This is a scramble test\n"
            + "Tsr h atiames bs sltice= (chop=6/undo=4)\nThis is a scramble test\n---"));
    Assert.assertTrue(result.err, result.err.contains("No file (chop:2) = N ieofl= (undo:4)"));
    // With width 2 the characters are read at indices 0,2,4,6 ("aceg") and then 1,3,5 ("bdf"), and
    // "=" is added at the end.
    Assert.assertEquals("acegbdf=", SimpleScrambler.matrix("abcdefg", 2));
  }

  @Test
  public void uncaughtExceptionDumperPrintsToStderr() throws Exception
  {
    JavaProcess result = JavaProcess.run(tmp.getRoot(), UncaughtExceptionDumper.class.getName());
    // The dumper reports the uncaught exception on standard error, and the process ends with exit
    // code 1.
    Assert.assertEquals(1, result.exitCode);
    Assert.assertTrue(result.err, result.err.startsWith("Uncaught Exception in thread Thread[main,5,main]\n"
            + "java.lang.Exception: Test\n\tat ch.veltavan.util.UncaughtExceptionDumper.main"));

    // With -ea an assertion fails first, and it is reported under a different heading.
    result = JavaProcess.run(tmp.getRoot(), List.of("-ea"), UncaughtExceptionDumper.class.getName());
    Assert.assertTrue(result.err, result.err.startsWith("Assertion failed in thread Thread[main,5,main]\n"
            + "java.lang.AssertionError"));
  }

  @Test
  public void jvmCrasherCrashesTheJvm() throws Exception
  {
    JavaProcess result = JavaProcess.run(tmp.getRoot(), JvmCrasher.class.getName());
    Assert.assertNotEquals(0, result.exitCode);
    // The crash writes exactly one hs_err_pid file into the child's working directory, which is
    // why the temporary folder is used for it.
    File[] errorFiles = tmp.getRoot().listFiles((dir, name) -> name.startsWith("hs_err_pid"));
    Assert.assertEquals(1, errorFiles.length);
    Assert.assertTrue(result.out, result.out.contains("A fatal error has been detected by the Java Runtime Environment"));
  }
}
