/*
 * Covers encoded file reading and writing, file name filters, jar and manifest building, PNG
 * resolution metadata, launching a JDK binary, port helpers and constants read by reflection.
 * Files are created in a JUnit temporary folder that is removed after each test. The Linux port
 * parsing and the browser constants sit in private parts of NetworkUtil and WebBrowserUtil, so
 * they are reached through reflection.
 */
package ch.veltavan.util;

import ch.veltavan.util.file.EncodedFileReader;
import ch.veltavan.util.file.EncodedFileWriter;
import ch.veltavan.util.file.FileFilterAffix;
import ch.veltavan.util.file.IEncoding;
import ch.veltavan.util.file.SimpleFilenameFilter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Set;
import java.util.jar.JarFile;

import javax.imageio.ImageIO;
import javax.imageio.metadata.IIOMetadataNode;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TestFilesAndProcesses
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void encodedFilesFiltersAndJars() throws Exception
  {
    // The upper-case name lets the filters below show whether matching ignores case.
    File text = tmp.newFile("Text.TXT");
    try (EncodedFileWriter writer = new EncodedFileWriter(text, IEncoding.ISO_8859_1))
    {
      writer.write("\u00e4");
    }
    // ISO-8859-1 stores this character in a single byte, so the file is exactly one byte long.
    Assert.assertEquals(1, text.length());
    // The file is read back under the LATIN_1 constant, and the same single byte must decode to
    // the same character.
    try (EncodedFileReader reader = new EncodedFileReader(text, IEncoding.LATIN_1))
    {
      Assert.assertEquals("\u00e4", reader.readLine());
    }
    // The prefix "te" and the suffix ".txt" match "Text.TXT" only when the third argument is true;
    // with false the filter rejects it, so that flag controls case-insensitive matching.
    Assert.assertTrue(new FileFilterAffix("te", ".txt", true).accept(text));
    Assert.assertFalse(new FileFilterAffix("te", ".txt", false).accept(text));
    Assert.assertTrue(new SimpleFilenameFilter(".TXT").accept(tmp.getRoot(), text.getName()));

    File folder = tmp.newFolder("classes");
    new File(folder, "a").mkdir();
    Files.writeString(new File(folder, "a/B.class").toPath(), "b");
    // Entries are named relative to the folder with '/' separators, and the manifest title given
    // here comes back as Implementation-Title.
    File jar = JarTool.createJarFile(tmp.getRoot().toPath().resolve("out.jar").toFile(), folder, JarTool.createManifest("Demo"));
    try (JarFile jarFile = new JarFile(jar))
    {
      Assert.assertEquals("Demo", jarFile.getManifest().getMainAttributes().getValue("Implementation-Title"));
      Assert.assertNotNull(jarFile.getEntry("a/B.class"));
    }
    // Appending a second value to the same attribute joins it to the first with a space, giving
    // "Created-By: a b".
    Assert.assertTrue(new ManifestBuilder().appendValueToAttribute(java.util.jar.Attributes.Name.MANIFEST_VERSION, "1.0")
            .appendValueToAttribute(ManifestBuilder.CREATED_BY, "a")
            .appendValueToAttribute(ManifestBuilder.CREATED_BY, "b").build().contains("Created-By: a b"));
  }

  @Test
  public void imagesJdkAndNetwork() throws Exception
  {
    // 72 dpi becomes pixels per metre in the pHYs chunk: 72 / 0.0254 = 2834.6, stored as 2834.
    byte[] png = ImageUtils.bufferedImageToPngByteArray(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), 72);
    var reader = ImageIO.getImageReadersByFormatName("png").next();
    reader.setInput(ImageIO.createImageInputStream(new ByteArrayInputStream(png)));
    IIOMetadataNode root = (IIOMetadataNode) reader.getImageMetadata(0).getAsTree("javax_imageio_png_1.0");
    Assert.assertEquals("2834", ((IIOMetadataNode) root.getElementsByTagName("pHYs").item(0)).getAttribute("pixelsPerUnitXAxis"));

    // "java -version" prints to standard error, so that stream is read before the exit code is
    // checked.
    Process java = JDKUtil.runJdkBinary("java", "-version");
    Assert.assertTrue(new String(java.getErrorStream().readAllBytes()).contains("version"));
    Assert.assertEquals(0, java.waitFor());

    // Port 0 lets the system pick a free port, which is bound to the loopback address while the
    // checks run.
    try (ServerSocket socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1")))
    {
      Assert.assertTrue(NetworkUtil.isPortInUse(socket.getLocalPort()));
      Assert.assertTrue(NetworkUtil.getBindedPortsOfCurrentProcess().contains(socket.getLocalPort()));
    }
    int free = NetworkUtil.findFreePort(40000, 100);
    Assert.assertFalse(NetworkUtil.isPortInUse(free));
    Assert.assertTrue(NetworkUtil.isIpV6Address("::1"));

    // Starting and then stopping the emergency mode on the default instance must not throw.
    MemorySOS.getDefault().startEmergency();
    MemorySOS.getDefault().stopEmergency();
  }

  @Test
  public void linuxPortsOfThisPidOnly() throws Exception
  {
    int pid = ch.veltavan.memory.MemoryLeakDetection.findCurrentJvmId();
    Class<?> netStat = Class.forName(NetworkUtil.class.getName() + "$LinuxNetStat");
    var constructor = netStat.getDeclaredConstructor();
    constructor.setAccessible(true);
    Method parse = netStat.getDeclaredMethod("parseBindedPorts", String.class);
    parse.setAccessible(true);
    // The second line's pid is the current pid with a 7 appended, so a prefix match would also
    // accept port 2222; only 1111 may come back.
    String output = "State  Recv-Q Send-Q Local Address:Port Peer Address:Port Process\n"
            + "LISTEN 0      50     127.0.0.1:1111     0.0.0.0:*         users:((\"java\",pid=" + pid + ",fd=5))\n"
            + "LISTEN 0      50     [::1]:2222         [::]:*            users:((\"java\",pid=" + pid + "7,fd=5))\n";
    Assert.assertEquals(Set.of(1111), parse.invoke(constructor.newInstance(), output));
  }

  @Test
  public void browserKillCommands() throws Exception
  {
    Assert.assertTrue(Arrays.asList((String[]) constant("WINDOWS_WEB_BROWSER_PROCESSES")).contains("iexplore.exe"));
    // The {0} placeholder is filled with the process name to build the kill command.
    Assert.assertEquals("kill `ps -ef|grep -i firefox|grep -v grep |awk '{print $2}'`",
            MessageFormat.format((String) constant("LINUX_KILL_PROCESS_COMMAND"), "firefox"));
    Assert.assertArrayEquals(new String[] {"sh", "-c"}, (String[]) constant("LINUX_SHELL"));
  }

  /**
   * Reads a private static constant of WebBrowserUtil by reflection; the field is static, so get
   * is called with null.
   */
  private static Object constant(String name) throws Exception
  {
    Field field = WebBrowserUtil.class.getDeclaredField(name);
    field.setAccessible(true);
    return field.get(null);
  }
}
