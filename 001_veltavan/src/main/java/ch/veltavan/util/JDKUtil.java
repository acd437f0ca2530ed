package ch.veltavan.util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.SystemUtils;

/**
 * Utility methods for JDK.
 *
 */
public class JDKUtil
{
  private JDKUtil()
  {
    //Nothing to do
  }
  
  /**
   * Runs a binary of the JDK bin directory with given parameters.
   * @param binary the binary to run
   * @param startParameters start parameters
   * @return the new Process
   * @throws IOException if process cannot be started
   */
  public static Process runJdkBinary(String binary, String... startParameters) throws IOException
  {
    List<String> commands = new ArrayList<>();
    File jdkBinPath = getJdkBinPath();
    // Uses the absolute path so PATH is not consulted. The process also runs with the bin
    // directory as working directory.
    commands.add(jdkBinPath + File.separator + binary);
    commands.addAll(Arrays.asList(startParameters));

    ProcessBuilder processBuilder = new ProcessBuilder(commands);
    processBuilder.directory(jdkBinPath);
    return processBuilder.start();
  }
  
  /**
   * Search valid jdk installation path from system properties.
   * @return bin directory of jdk installation (java.home or JAVA_HOME variable).
   *          caution: could be also the jre/bin directory in the JDK installation if 'java.home'
   *          property points to the 'jre' folder
   * @throws IllegalStateException is thrown if no JDK installation can be found
   */
  public static File getJdkBinPath() throws IllegalStateException
  {
    // Tries java.home/bin, then the parent's bin (java.home pointing at a jre folder inside a
    // JDK), then JAVA_HOME/bin.
    File jre = new File(System.getProperties().getProperty("java.home"));
    File binDir = new File(jre, "bin");
    if (isJDKBinDir(binDir))
    {
      return binDir;
    }

    binDir = new File(jre.getParentFile(), "bin");
    if (isJDKBinDir(binDir))
    {
      return binDir;
    }

    String javaHome = System.getenv("JAVA_HOME");
    if (javaHome != null)
    {
      File javaHomeDir = new File(javaHome);
      binDir = new File(javaHomeDir, "bin");
      if (isJDKBinDir(binDir))
      {
        return binDir;
      }
    }

    throw new IllegalStateException("Could not find JDK Bin Directory. Please run with JDK instead of JRE");
  }

  /**
   * A javac binary marks a JDK bin directory; a plain JRE has none.
   */
  private static boolean isJDKBinDir(File binDir)
  {
    if (SystemUtils.IS_OS_WINDOWS)
    {
      return new File(binDir, "javac.exe").exists();
    }
    return new File(binDir, "javac").exists();
  }
}
