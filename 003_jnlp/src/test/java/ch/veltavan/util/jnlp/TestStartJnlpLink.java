/*
 * Serves a JNLP document and an HTML page from a loopback HTTP server. It runs StartJnlpLink in a
 * separate headless JVM and checks the exit code, the output, the .jnlp file the child stores and
 * the session ids kept in preferences. Each test starts from an empty temporary folder and a
 * removed preference root.
 */
package ch.veltavan.util.jnlp;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.prefs.Preferences;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class TestStartJnlpLink
{
  /**
   * The codebase carries ";jsessionid=ABC123" after the path; the %s is filled with the server's
   * base URL.
   */
  private static final String JNLP = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
          + "<jnlp spec=\"1.0+\"\n"
          + "  codebase=\"%s/ivy/pro/acme/;jsessionid=ABC123\">\n"
          + "  <information><title>acme</title></information>\n"
          + "</jnlp>\n";

  private HttpServer server;
  private String base;
  private Path tmp;

  @Before
  public void startServer() throws Exception
  {
    // Port 0 lets the system choose a free port, and binding to loopback keeps the server local.
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    // The base URL uses the port actually bound, which is known only after the server has been
    // created.
    base = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort();
    answer("/ivy/pro/acme/start.ivp", "application/x-java-jnlp-file", String.format(JNLP, base));
    answer("/ivy/pro/acme/page.ivp", "text/html", "<html>\n<body>running</body>\n</html>\n");
    server.start();
    // This folder becomes java.io.tmpdir of the child JVM, so stored .jnlp files land here. It is
    // emptied first so the file counts start at zero.
    tmp = Files.createDirectories(Path.of("target", "jnlp-tmp")).toAbsolutePath();
    for (File old : tmp.toFile().listFiles())
    {
      old.delete();
    }
    // Removing the preference root drops sessions from earlier runs that would otherwise change
    // lookups.
    RiaClientPreferences.getRootNode().removeNode();
  }

  private void answer(String path, String contentType, String body)
  {
    // Every request to the path gets status 200, the fixed body with its exact length, and the
    // given content type.
    server.createContext(path, exchange -> {
      byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
      exchange.getResponseHeaders().add("Content-Type", contentType);
      exchange.sendResponseHeaders(200, bytes.length);
      exchange.getResponseBody().write(bytes);
      exchange.close();
    });
  }

  @After
  public void stopServer()
  {
    server.stop(0);
  }

  private String[] run(String... args) throws Exception
  {
    // The child JVM uses the same Java home and classpath and runs headless. It passes on the test
    // JVM's java.util.prefs.userRoot value, so both processes use the same preference setting.
    List<String> command = new ArrayList<>(List.of(new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-Djava.awt.headless=true", "-Djava.io.tmpdir=" + tmp,
            "-Djava.util.prefs.userRoot=" + System.getProperty("java.util.prefs.userRoot"),
            "-cp", System.getProperty("java.class.path"), StartJnlpLink.class.getName()));
    command.addAll(Arrays.asList(args));
    File out = tmp.resolve("out.txt").toFile();
    File err = tmp.resolve("err.txt").toFile();
    // Output goes to files and is read only after the process has ended.
    Process process = new ProcessBuilder(command).redirectOutput(out).redirectError(err).start();
    // The 60-second limit must hold; otherwise exitValue would throw because the process is still
    // running.
    Assert.assertTrue(process.waitFor(60, TimeUnit.SECONDS));
    // The result array holds the exit code, standard output and standard error, in that order.
    return new String[] {Integer.toString(process.exitValue()), Files.readString(out.toPath()), Files.readString(err.toPath())};
  }

  @Test
  public void jnlpIsFetchedStoredWithSessionAndOpened() throws Exception
  {
    String[] result = run("-nogui", "-debug", base + "/ivy/pro/acme/start.ivp");
    // Exit code 1 is expected even when the link is handled, because opening the file fails in
    // headless mode; stderr is shown if the check fails.
    Assert.assertEquals(result[2], "1", result[0]);
    // The stored session splits the codebase at the semicolon into the base URL and
    // jsessionid=ABC123.
    Assert.assertTrue(result[1], result[1].contains("Storing session information: " + base + "/ivy/pro/acme/ -> jsessionid=ABC123."));
    Assert.assertEquals("Desktop class is not supported on this platform.\n", result[2]);
    File[] written = tmp.toFile().listFiles((dir, name) -> name.endsWith(".jnlp"));
    Assert.assertEquals(1, written.length);
    Assert.assertEquals(String.format(JNLP, base), Files.readString(written[0].toPath()));

    // sync lets this JVM read the preferences that the child process has committed.
    Preferences.userRoot().sync();
    // A different page under the same codebase is expected to find the stored session.
    Assert.assertEquals("ABC123", RiaClientPreferences.getSessionId(base + "/ivy/pro/acme/other.ivp"));
  }

  @Test
  public void notAJnlpHelpAndOtherProtocols() throws Exception
  {
    String[] result = run("-nogui", "-debug", base + "/ivy/pro/acme/page.ivp");
    Assert.assertEquals("1", result[0]);
    Assert.assertTrue(result[1], result[1].contains("Retrieved content does not seem to be a JNLP file"));
    // The content type text/html makes the child refuse the page, so no .jnlp file may be stored.
    Assert.assertEquals(0, tmp.toFile().listFiles((dir, name) -> name.endsWith(".jnlp")).length);

    result = run("-help");
    Assert.assertEquals("1", result[0]);
    Assert.assertTrue(result[1], result[1].startsWith("StartJnlpLink Version 1.1\nUsage:\n  StartJnlpLink [-help] [-debug] [-nogui] <link>\n"));

    // An https link is rejected with its own message.
    result = run("-nogui", "https://" + server.getAddress().getHostString() + "/ivy/pro/acme/start.ivp");
    Assert.assertEquals("1", result[0]);
    Assert.assertEquals("<link> must be a HTTP-URL.\n", result[2]);
  }

  @Test
  public void clearingKeepsFreshAndDropsOldSessions() throws Exception
  {
    // These are two nested codebases, the deeper one more specific than the other.
    RiaClientPreferences.setSessionId("http://h/ivy/pro/old/", "OLD");
    RiaClientPreferences.setSessionId("http://h/ivy/pro/old/fresh/", "FRESH");
    RiaClientPreferences.setLastUsage("FRESH");
    // OLD's last usage is written directly as 10000 ms in the past, while FRESH was just marked as
    // used.
    Preferences.userNodeForPackage(RiaClientPreferences.class).node("ria.session.lastUsage")
            .putLong("OLD", System.currentTimeMillis() - 10000);
    // With a limit of 5, the entry aged 10000 ms must go while the one just used stays.
    RiaClientPreferences.clearSessionStore(5);
    Assert.assertEquals("FRESH", RiaClientPreferences.getSessionId("http://h/ivy/pro/old/fresh/x.ivp"));
    // The lookup finds nothing under old/: OLD was dropped, and the deeper fresh/ entry does not
    // cover this page.
    Assert.assertNull(RiaClientPreferences.getSessionId("http://h/ivy/pro/old/x.ivp"));
    Assert.assertEquals(-1, RiaClientPreferences.getLastUsage("OLD"));
  }
}
