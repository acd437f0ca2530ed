package ch.veltavan.util;

import ch.veltavan.io.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.jar.Attributes;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

public class JarTool
{
  /**
   * Creates simply a manifest (MANIFEST.MF) for a jar file. The {@link ManifestBuilder} 
   * is used to create the actual content of the Manifest-Files.
   * @return the content of the manifest file.
   */
  public static String createManifest(String title)
  {
    ManifestBuilder manifest = new ManifestBuilder();
    
    // Manifest.write puts Manifest-Version first, ahead of the other main attributes.
    manifest.appendValueToAttribute(Attributes.Name.MANIFEST_VERSION, "1.0");
    // A null or blank title leaves Implementation-Title out entirely.
    if (!StringUtils.isBlank(title))
      manifest.appendValueToAttribute(Attributes.Name.IMPLEMENTATION_TITLE, title);
    manifest.appendValueToAttribute(ManifestBuilder.CREATED_BY, System.getProperty("java.vm.version")+" (Example Corp, Switzerland)");
    
    return manifest.build();
  }

  /**
   * Creates a JAR-file from the given directory. An existing manifest file in the directory
   * is replaced by a manifest file with the specified manifest content.
   * The directory itself is not changed; it is copied to a temporary directory before packing.
   * @param jarFile the destination file(!) for the created jar file
   * @param folderToPack all the files there will be packed into the jar file not creating the
   *                folder itself<br>
   *                <code>assert(folderToPack.exists())</code>
   * @param manifestContent the content of the manifest file.
   */
  public static File createJarFile(File jarFile, File folderToPack, String manifestContent)
  throws IOException
  {
    File temp;
    File meta_inf;
    File manifest_mf;
    FileWriter manifestWriter;
    File jarredFile;

    // Packing works on a copy, so folderToPack itself is never modified.
    temp = FileUtil.createTemporaryDirectoryWhichIsDeleteOnExit();
    try
    {
      FileUtils.copyDirectory(folderToPack, temp);
      
      meta_inf = new File(temp, "META-INF");
      if (! meta_inf.exists())
        meta_inf.mkdir();
      manifest_mf = new File(meta_inf, "MANIFEST.MF");
      // Any manifest already present is replaced, not merged.
      if (manifest_mf.exists())
        manifest_mf.delete();
      manifest_mf.createNewFile();
      
      manifestWriter = new FileWriter(manifest_mf, StandardCharsets.UTF_8);
      manifestWriter.write(manifestContent);
      manifestWriter.flush();
      manifestWriter.close();
  
      jarredFile = createZipFileFromFolder(jarFile, temp);
    }
    finally
    {
      // The copy is removed even when packing fails.
      FileUtils.deleteQuietly(temp);
    }
  
    return jarredFile;
  }
  
  /**
   * Packs a folder with all its files (keeping the packages structure) into one zip file.
   * The content of folderToPack will be stored in zipFile (on root level, i.e. itself is
   * not stored, only its content!) 
   * @param zipFile destination file (created if it does not exist)
   * @param folderToPack source file (must be a folder! File structure will be kept.)
   * @return zipFile, now as zip-file containing all files in folderToPack.
   * @throws IOException
   */
  public static File createZipFileFromFolder(File zipFile, File folderToPack)
  throws IOException
  {
    OutputStream os = null;
    ZipOutputStream zos = null;
    
    // The destination is overwritten if it already exists.
    if (!zipFile.exists())
    {
      boolean hasCreated = zipFile.createNewFile();
      assert hasCreated : "Could not create a ZIP file (that does not existing yet)!";
    }
    
    try
    {
      os = new FileOutputStream(zipFile);
      zos = new ZipOutputStream(os);
      
      // Only the folder's content becomes entries, at root level. folderToPack must be a
      // directory, since listFiles returns null otherwise.
      for (File file : folderToPack.listFiles())
      {
        writeFileToJar("", file, zos);
      }
      // Closed here, so a failure to write the central directory is thrown.
      zos.close();
      
      return zipFile;
    }
    finally
    {
      // Closing zos also closes os. The second close is then a no-op.
      IOUtils.closeQuietly(zos);
      IOUtils.closeQuietly(os);
    }
  }

  private static void writeFileToJar(String name, File file, ZipOutputStream zos)
  throws IOException
  {
    InputStream is = null;
    
    // Entry names always use "/", whatever the platform separator. For example, "" plus "a" gives
    // "a", then "a" plus "B.class" gives "a/B.class".
    if (name.length() > 0)
    {
      name += "/";
    }
    name += file.getName();
    
    // Directories get no entry of their own, so empty directories do not appear in the zip.
    if (file.isDirectory())
    {
      // .svn directories are skipped at any depth.
      if (!FilenameUtils.equals(file.getName(), ".svn"))
      {
        for (File fileEntry : file.listFiles())
        {
          writeFileToJar(name, fileEntry, zos);
        }
      }      
    }
    else
    {    
      ZipEntry entry = new ZipEntry(name);
      // Keeps the file's modification time in the archive.
      entry.setTime(file.lastModified());
      zos.putNextEntry(entry);
      try
      {
        is = new FileInputStream(file);
        IOUtils.copy(is, zos);   
      }
      finally
      {
        IOUtils.closeQuietly(is);
      }
    }
  }
}
