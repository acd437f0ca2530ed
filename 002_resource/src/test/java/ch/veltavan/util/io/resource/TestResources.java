/*
 * Runs one scenario against a directory-backed and a zip-backed file system from
 * NioFileSystemProvider. It checks folder creation, writing, listing, lookups, metadata, collision
 * errors, paths that leave the root, and deletion. It also checks that data survives closing, and
 * that closing a zip-backed file system leaves open another file system on the same zip. A second
 * test pins the parsing and comparison rules of FilePath.
 */
package ch.veltavan.util.io.resource;

import ch.veltavan.util.io.resource.nio.NioFileSystemProvider;

import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TestResources
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void folderAndZipAsResourceFileSystems() throws Exception
  {
    Path folder = tmp.newFolder("fs").toPath();
    // Only the path of the zip is resolved here; no file is created, so createZipBased has to
    // create it.
    Path zip = tmp.getRoot().toPath().resolve("fs.zip");
    for (FileSystem fs : List.of(NioFileSystemProvider.create(folder), NioFileSystemProvider.createZipBased(zip)))
    {
      // Each file system is closed after its pass. The reopen check at the end relies on the zip
      // being written out by then.
      try (fs)
      {
        Assert.assertSame(NioFileSystemProvider.INSTANCE, fs.provider());
        RootFolder root = fs.root();
        Assert.assertTrue(root.path().isEmpty());
        FolderResource docs = root.folder("docs").create();
        Assert.assertTrue(root.findFolder("docs").isPresent());
        FileResource readme = docs.file("readme.txt");
        // A file handle exists before its file; write creates the file.
        Assert.assertFalse(readme.exists());
        readme.write("hello".getBytes(StandardCharsets.UTF_8));
        // Appending after write must give the concatenation, 5 + 6 = 11 bytes, which the size
        // check relies on.
        readme.append(" world".getBytes(StandardCharsets.UTF_8));
        Assert.assertEquals("hello world", new String(readme.read(), StandardCharsets.UTF_8));
        try (InputStream in = readme.inputStream())
        {
          Assert.assertEquals('h', in.read());
        }
        // docs/deep does not exist yet, so writing this file must create the missing folder.
        root.file("docs/deep/note.txt").write(new byte[] {1, 2});
        // An empty file still counts as a file in the listings.
        root.file("top.txt").write(new byte[0]);

        // files(), folders() and resources() list only direct children of the root, while
        // allFiles() recurses into subfolders.
        Assert.assertEquals(List.of("top.txt"), names(root.files().map(Resource::path)));
        Assert.assertEquals(List.of("docs"), names(root.folders().map(Resource::path)));
        Assert.assertEquals(List.of("docs", "top.txt"), names(root.resources().map(Resource::path)));
        Assert.assertEquals(List.of("docs/deep/note.txt", "docs/readme.txt", "top.txt"), names(root.allFiles().map(Resource::path)));
        Assert.assertEquals(FilePath.of("docs", "deep", "note.txt"), docs.findFile("deep/note.txt").get().path());
        Assert.assertTrue(root.findResource("docs/deep").get() instanceof FolderResource);
        // The name docs is a folder, so looking it up as a file must give an empty result.
        Assert.assertFalse(root.findFile("docs").isPresent());

        Assert.assertEquals(11, readme.size());
        // The one-minute tolerance allows for differences in clock and timestamp precision.
        Assert.assertTrue(Math.abs(readme.lastModifiedTime().toEpochMilli() - Instant.now().toEpochMilli()) < 60000);
        Assert.assertFalse(readme.readonly());
        Assert.assertTrue(readme.uri().toString(), readme.uri().toString().endsWith("docs/readme.txt"));

        try
        {
          // A folder cannot be created over an existing file; the message names the path relative
          // to the root.
          root.folder("top.txt").create();
          Assert.fail();
        }
        catch (UncheckedIOException ex)
        {
          Assert.assertEquals("A file already exists at 'top.txt'", ex.getMessage());
        }
        try
        {
          root.file("docs").write(new byte[0]);
          Assert.fail();
        }
        catch (UncheckedIOException ex)
        {
          Assert.assertEquals("A folder already exists at 'docs'", ex.getMessage());
        }
        try
        {
          // docs/.. is the root, and the second ".." climbs above it. The message keeps the
          // unresolved path "docs/../../outside.txt".
          docs.file("../../outside.txt").write(new byte[0]);
          Assert.fail();
        }
        catch (IllegalArgumentException ex)
        {
          Assert.assertTrue(ex.getMessage(), ex.getMessage().startsWith("Path 'docs/../../outside.txt' is outside of"));
        }

        Assert.assertTrue(readme.delete());
        // The file is already gone, so a second delete must report false.
        Assert.assertFalse(readme.delete());
        Assert.assertFalse(readme.exists());
        Assert.assertEquals(List.of("docs/deep/note.txt", "top.txt"), names(root.allFiles().map(Resource::path)));
      }
    }
    // After close, the directory-backed system must have written the bytes to the real disk.
    Assert.assertArrayEquals(new byte[] {1, 2}, Files.readAllBytes(folder.resolve("docs/deep/note.txt")));
    try (FileSystem reopened = NioFileSystemProvider.createZipBased(zip))
    {
      Assert.assertArrayEquals(new byte[] {1, 2}, reopened.root().file("docs/deep/note.txt").read());
    }
    // This opens a zip file system of its own on the same archive through the standard jar: URI.
    // Creating and closing a provider file system on that zip must not close it.
    try (java.nio.file.FileSystem shared = FileSystems.newFileSystem(URI.create("jar:" + zip.toUri()), Map.of()))
    {
      NioFileSystemProvider.createZipBased(zip).close();
      Assert.assertTrue(shared.isOpen());
    }
  }

  /**
   * Sorting the string forms keeps the assertions independent of the order of the listings.
   */
  private static List<String> names(java.util.stream.Stream<FilePath> paths)
  {
    return paths.map(FilePath::toString).sorted().collect(Collectors.toList());
  }

  @Test
  public void filePathRules()
  {
    // Leading and doubled slashes are dropped and null or blank parts are skipped. ".." stays as a
    // segment rather than being resolved.
    Assert.assertEquals(FilePath.of("a", "b", "..", "c"), FilePath.of("/a//b", null, " ", "../c"));
    Assert.assertEquals("a/b/../c", FilePath.of("a/b/../c").toString());
    Assert.assertEquals(FilePath.of("a/b/c"), FilePath.of("a").append("b/c"));
    Assert.assertEquals(FilePath.of("a/b"), FilePath.of("a/b/c").parent());
    // The parent of a single-segment path is the empty path.
    Assert.assertEquals(FilePath.EMPTY, FilePath.of("a").parent());
    Assert.assertEquals(FilePath.of("b/c"), FilePath.of("a").relativize(FilePath.of("a/b/c")));
    Assert.assertEquals(FilePath.EMPTY, FilePath.of("a").relativize(FilePath.of("a")));
    try
    {
      // relativize requires the other path to start with this one, and fails here on a/c.
      FilePath.of("a/b").relativize(FilePath.of("a/c"));
      Assert.fail();
    }
    catch (IllegalArgumentException ex)
    {
      Assert.assertEquals("Parameter other 'a/c' must start with this path 'a/b'.", ex.getMessage());
    }
    // startsWith compares whole segments, so "bc" does not match "b".
    Assert.assertFalse(FilePath.of("a/bc").startsWith(FilePath.of("a/b")));
    Assert.assertTrue(FilePath.of("a/b/c").endsWith(FilePath.of("b/c")));
    // A three-segment path is expected to give three parent paths.
    Assert.assertEquals(3, FilePath.of("a/b/c").parentPaths().length);
    Assert.assertEquals("c", FilePath.of("a/b/c").name());
  }
}
