/*
 * Covers file and path helpers, temporary files and directories with their shutdown cleanup, zip
 * creation and extraction, console redirection to a log file, and the modification notifier.
 * Several tests change process-wide state: System.out, System.err and the static
 * TemporaryDirectory.fileDeleter. Each restores that state in a finally block so later tests see
 * the originals. Files go into the JUnit temporary folder, except where a relative path in the
 * working directory is the case under test.
 */
package ch.veltavan.io;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TestIo
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void filesTemporariesAndPaths() throws Exception
  {
    Path root = tmp.getRoot().toPath();
    Files.writeString(root.resolve("a.tar.gz"), "content");
    Files.createDirectory(root.resolve("sub"));
    // getFiles lists only the regular files directly in the folder, so the "sub" directory is left
    // out.
    Assert.assertEquals(List.of(root.resolve("a.tar.gz")), FileUtil.getFiles(root));
    Assert.assertEquals("content", FileUtil.getFileContent(root.resolve("a.tar.gz").toFile()));
    // Each colon becomes an underscore, while the hyphen and the dot are kept.
    Assert.assertEquals("would_would-not_work.text", FileUtil.escapeFileName("would:would-not:work.text"));
    // Only the last extension is split off: "a.tar.gz" gives the base name "a.tar" and the
    // extension "gz".
    Assert.assertEquals("a.tar", PathUtils.toBasename("x/a.tar.gz"));
    Assert.assertEquals("gz", PathUtils.toExtension(Path.of("x/a.tar.gz")));
    // A path whose parent directories do not exist yet still counts as writeable.
    Assert.assertTrue(PathUtils.isWriteable(root.resolve("not/yet/there")));

    // The copy is placed beside the temporary root rather than inside it, so it is deleted
    // explicitly below instead of by the JUnit rule.
    PathUtils.copyDirectory(root, root.resolveSibling(root.getFileName() + "-copy"));
    Path copy = root.resolveSibling(root.getFileName() + "-copy");
    Assert.assertEquals("content", Files.readString(copy.resolve("a.tar.gz")));
    PathUtils.delete(copy);
    Assert.assertFalse(Files.exists(copy));

    Path dir = TemporaryDirectory.create().insideDirectory(root).prefix("td").toPath();
    Files.writeString(dir.resolve("f"), "x");
    // cleanOrThrow empties the directory but keeps it, unlike deleteOrThrow below.
    TemporaryDirectory.cleanOrThrow(dir);
    Assert.assertTrue(Files.exists(dir));
    Assert.assertEquals(0, dir.toFile().list().length);
    TemporaryDirectory.deleteOrThrow(dir);
    Assert.assertFalse(Files.exists(dir));

    File onExit = FileUtil.createTemporaryDirectoryWhichIsDeleteOnExit();
    Path file = TemporaryFile.create().insideDirectory(onExit.toPath()).prefix("p").suffix(".s").toPath();
    Assert.assertTrue(file.getFileName().toString().matches("p.*\\.s"));
    // The delete-on-exit directory is registered in cleanupDirs, and runHook runs that cleanup
    // without waiting for the JVM to exit.
    Assert.assertTrue(TemporaryDirectory.cleanupDirs().contains(onExit.toPath()));
    TemporaryDirectory.runHook();
    // Polls up to 100 times at 20 ms, about two seconds, because the deletion may finish after
    // runHook returns.
    for (int i = 0; i < 100 && onExit.exists(); i++)
    {
      Thread.sleep(20);
    }
    Assert.assertFalse(onExit.exists());
  }

  @Test
  public void failedDeletionNamesThePathAndCause() throws Exception
  {
    Path dir = tmp.newFolder("locked").toPath();
    Files.writeString(dir.resolve("f"), "x");
    // The static deleter is swapped for one that always fails, so the error path runs without real
    // permission problems; finally puts the original back.
    TemporaryDirectory.FileDeleter before = TemporaryDirectory.fileDeleter;
    TemporaryDirectory.fileDeleter = path -> {
      throw new IOException("denied " + path.getFileName());
    };
    try
    {
      TemporaryDirectory.deleteOrThrow(dir);
      Assert.fail();
    }
    catch (IOException ex)
    {
      // The message must name the file that failed, and the deleter's IOException stays attached
      // as the cause.
      Assert.assertTrue(ex.getMessage(), ex.getMessage().contains(dir.resolve("f").toString()));
      Assert.assertEquals("denied f", ex.getCause().getMessage());
    }
    finally
    {
      TemporaryDirectory.fileDeleter = before;
    }
  }

  @Test
  public void zipAndExtract() throws Exception
  {
    Path source = tmp.newFolder("src").toPath();
    Files.createDirectories(source.resolve("d"));
    Files.writeString(source.resolve("d/f.txt"), "zipped");
    Path zip = tmp.getRoot().toPath().resolve("out/a.zip");
    ZipUtil.zipDir(source, zip);
    Assert.assertTrue(ZipUtil.isValidZipFile(zip));
    Path target = tmp.newFolder("target").toPath();
    ZipUtil.extractFromZipFile(zip, target, false);
    Assert.assertEquals("zipped", Files.readString(target.resolve("d/f.txt")));
    try
    {
      // Extracting a second time with the flag false refuses to overwrite the file that already
      // exists.
      ZipUtil.extractFromZipFile(zip, target, false);
      Assert.fail();
    }
    catch (IOException ex)
    {
      Assert.assertTrue(ex.getMessage().endsWith("already exists"));
    }
  }

  @Test
  public void zipIntoWorkingFolderWithoutParent() throws Exception
  {
    Path source = tmp.newFolder("src").toPath();
    Files.writeString(source.resolve("f.txt"), "zipped");
    // A bare file name has no parent directory, which is the case this test covers; finally
    // removes the zip because it lands in the working directory.
    Path zip = Path.of("testZipWithoutParent.zip");
    try
    {
      ZipUtil.zipDir(source, zip);
      Assert.assertTrue(ZipUtil.isValidZipFile(zip));
    }
    finally
    {
      Files.deleteIfExists(zip);
    }
  }

  @Test
  public void consoleRedirectedToLogFileWithoutAnsi() throws Exception
  {
    PrintStream out = System.out;
    PrintStream err = System.err;
    ByteArrayOutputStream console = new ByteArrayOutputStream();
    // The colon in the id is escaped the same way as in escapeFileName, giving
    // logs/console_a_b.log.
    Path log = FileConsoleRedirector.getConsoleLogPath("a:b");
    Assert.assertEquals(Path.of("logs", "console_a_b.log"), log);
    try
    {
      // The capture stream is installed before redirect is called; the original streams are
      // restored in finally.
      System.setOut(new PrintStream(console, true));
      new FileConsoleRedirector("a:b").redirect();
      System.out.println("\u001b[31mred\u001b[0m text");
      System.err.println("error");
      System.out.flush();
      System.err.flush();
    }
    finally
    {
      System.setOut(out);
      System.setErr(err);
    }
    // The console keeps the ANSI colour codes, while the log file receives the text without them
    // plus the stderr line.
    Assert.assertEquals("\u001b[31mred\u001b[0m text\n", console.toString());
    Assert.assertEquals("red text\nerror\n", Files.readString(log));
    Files.delete(log);
    log.getParent().toFile().delete();
  }

  @Test
  public void listenersReceiveFilteredEvents()
  {
    ModificationNotifier<ModificationEvent<ModifiedObject>, String> notifier = new ModificationNotifier<>();
    List<String> received = new ArrayList<>();
    IModificationListener<ModificationEvent<ModifiedObject>> all = event -> received.add("all " + event.getModificationKind());
    IModificationListener<ModificationEvent<ModifiedObject>> filtered = event -> received.add("filtered " + event.getModifiedObject().getObjectKey());
    Assert.assertTrue(notifier.addListener(all));
    Assert.assertTrue(notifier.addListener(filtered, "project"));
    // Adding a listener that is already registered returns false, even with a different filter.
    Assert.assertFalse(notifier.addListener(all, "other"));

    // An event tagged "file" reaches only the unfiltered listener.
    notifier.notifyListeners(ModificationEvent.createEvent(new ModifiedObject(ModificationKind.DELETED, String.class, "k1", null, null)), "file");
    Assert.assertEquals(List.of("all DELETED"), received);
    received.clear();
    notifier.notifyListeners(ModificationEvent.createEvent(new ModifiedObject(ModificationKind.CREATED, String.class, "k2", null, null)), "project");
    Assert.assertEquals(2, received.size());
    Assert.assertTrue(received.contains("filtered k2"));
    Assert.assertTrue(notifier.removeListener(filtered));
    Assert.assertFalse(notifier.removeListener(filtered));

    ModificationNotifier<ModificationEvent<ModifiedObject>, String> oneShot = new ModificationNotifier<>();
    // This listener removes itself while being notified, and the other listener must still receive
    // the same event.
    oneShot.addListener(new IModificationListener<ModificationEvent<ModifiedObject>>()
    {
      @Override
      public void objectModified(ModificationEvent<ModifiedObject> event)
      {
        oneShot.removeListener(this);
      }

      @Override
      public int hashCode()
      {
        return 0; // notified first
      }
    });
    oneShot.addListener(all);
    received.clear();
    oneShot.notifyListeners(ModificationEvent.createEvent(new ModifiedObject(ModificationKind.CREATED, String.class, "k3", null, null)));
    Assert.assertEquals(List.of("all CREATED"), received);
  }
}
