/*
 * Contract for one file of a resource file system, covering existence, whole-content access,
 * streaming, deletion and metadata. FileResourceImpl fulfils it by handing each call with its path
 * to a BaseFileSystem.
 */
package ch.veltavan.util.io.resource;

import java.io.InputStream;
import java.net.URI;
import java.time.Instant;

/**
 * A file of a {@link FileSystem}. It may not exist yet: writing creates it and its folders.
 */
public interface FileResource extends Resource
{
  boolean exists();

  /**
   * @return the content, or an empty array if the file does not exist
   */
  byte[] read();

  /**
   * Creates or replaces the content.
   */
  void write(byte[] content);

  /**
   * Adds to the content; creates the file if it does not exist.
   */
  void append(byte[] content);

  /**
   * @return a new stream on the content, which the caller closes
   */
  InputStream inputStream();

  /**
   * @return <code>true</code> if the file existed and has been deleted
   */
  boolean delete();

  /**
   * The size is given in bytes: "hello world" written as UTF-8 reports 11.
   */
  long size();

  Instant lastModifiedTime();

  boolean readonly();

  URI uri();
}
