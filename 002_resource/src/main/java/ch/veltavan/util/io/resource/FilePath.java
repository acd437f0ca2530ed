package ch.veltavan.util.io.resource;

import java.util.Arrays;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * A path of {@link String} segments using the POSIX path separator '/'.
 * <p>
 * It allows <code>..</code> and <code>.</code> segments. Blank segments are dropped.
 */
public class FilePath
{
  public static final String SEPARATOR = "/";
  /**
   * Shared zero-segment instance. A path built only from null or blank segments has no segments
   * too, so it equals EMPTY but is a different object.
   */
  public static final FilePath EMPTY = new FilePath();
  private final String[] segments;

  private FilePath()
  {
    this.segments = new String[0];
  }

  /**
   * Creates a file path from segments appended using '/'.
   * Each segment is split at '/'. <code>null</code> and blank (empty) segments are dropped.
   * Dots are preserved.
   *
   * @param segments all path segments, e.g. <code>{"folder", "..", "file.xlsx"}</code>
   * @return the created path
   */
  public static FilePath of(String... segments)
  {
    // Only a call with no arguments returns the shared EMPTY instance. Something like of("", null)
    // still builds a new empty path.
    if (segments.length == 0)
    {
      return EMPTY;
    }

    // Example: of("/a//b", null, " ", "../c") gives [a, b, .., c]. The leading "" from splitting
    // "/a" is dropped, so of("/a") equals of("a"). Dots stay as they are and are never resolved
    // here.
    return new FilePath(Stream.of(segments)
            .filter(Objects::nonNull)
            .flatMap(segment -> Stream.of(segment.split(SEPARATOR)))
            .filter(Predicate.not(String::isBlank))
            .toArray(String[]::new));
  }

  private FilePath(String... segments)
  {
    this.segments = segments;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (obj == this)
    {
      return true;
    }
    if (obj == null)
    {
      return false;
    }
    // Requires the exact class, so only two FilePath instances can be equal. This keeps equals
    // symmetric.
    if (!FilePath.class.equals(obj.getClass()))
    {
      return false;
    }

    FilePath other = (FilePath)obj;
    return Arrays.equals(segments, other.segments);
  }

  @Override
  public int hashCode()
  {
    return Arrays.hashCode(segments);
  }

  @Override
  public String toString()
  {
    // Joining never adds a leading '/', and EMPTY prints as "". Passing the result back to of()
    // gives an equal path.
    return Stream.of(segments).collect(Collectors.joining(SEPARATOR));
  }

  /**
   * Matches if this path starts with the other path.
   *
   * @param prefix to match at this path's start.
   * @return <code>true</code> if this path starts with prefix
   */
  public boolean startsWith(FilePath prefix)
  {
    // Compares whole segments, not characters. of("a/bc").startsWith(of("a/b")) is false. An empty
    // prefix matches every path, because the loop runs zero times.
    if (Arrays.equals(segments, prefix.segments))
    {
      return true;
    }
    if (segments.length < prefix.segments.length)
    {
      return false;
    }

    for (int pos = 0; pos < prefix.segments.length; pos++)
    {
      String prefixSegment = prefix.segments[pos];
      String testSegment = segments[pos];
      if (!prefixSegment.equals(testSegment))
      {
        return false;
      }
    }

    return true;
  }

  /**
   * Matches the end of this path with the other path's end.
   *
   * @param postfix to match at the end of this path.
   * @return <code>true</code> if the last matched segments are equal
   */
  public boolean endsWith(FilePath postfix)
  {
    if (Arrays.equals(segments, postfix.segments))
    {
      return true;
    }
    if (segments.length < postfix.segments.length)
    {
      return false;
    }

    // pos indexes this path and testPos indexes postfix, both counted from the end. Example: [a,
    // b, c] against [b, c] compares c with c, then b with b.
    for (int positionFromBack = 0; positionFromBack < postfix.segments.length; positionFromBack++)
    {
      int pos = segments.length - positionFromBack - 1;
      int testPos = postfix.segments.length - positionFromBack - 1;
      String segment = segments[pos];
      String postfixSegment = postfix.segments[testPos];
      if (!segment.equals(postfixSegment))
      {
        return false;
      }
    }

    return true;
  }

  /**
   * Creates a new file path which is a child of this file path.
   *
   * @param path to append
   * @return the new file path
   */
  public FilePath append(FilePath path)
  {
    // Concatenates the segments without normalizing. [a] appended with [.., b] gives [a, .., b].
    return new FilePath(Stream.concat(Stream.of(this.segments), Stream.of(path.segments))
            .toArray(String[]::new));
  }

  /**
   * Creates a new file path which is a child of this file path.
   *
   * @param path to append
   * @return the new file path
   */
  public FilePath append(String path)
  {
    return append(FilePath.of(path));
  }

  /**
   * Gets the name segment of this path.
   * <p>
   * Also see {@link #lastSegment()}
   *
   * @return the last segment as name
   */
  public String name()
  {
    return lastSegment();
  }

  /**
   * Gets the last segment.
   *
   * @return the last segment, or <code>""</code> if this is the {@link #EMPTY} path
   */
  public String lastSegment()
  {
    if (segments.length == 0)
    {
      return "";
    }
    return segments[segments.length - 1];
  }

  /**
   * Creates a relative nested path of <code>other</code> excluding this prefix path.
   *
   * @param other start with this path
   * @return the relative nested path
   */
  public FilePath relativize(FilePath other)
  {
    // Example: [a].relativize([a, b, c]) gives [b, c]. An empty this returns all of other's
    // segments. A path that does not start with this throws instead of returning a path with ".."
    // segments.
    if (this.equals(other))
    {
      return EMPTY;
    }
    if (!other.startsWith(this))
    {
      throw new IllegalArgumentException(
              "Parameter other '" + other + "' must start with this path '" + this + "'.");
    }

    return new FilePath(Arrays.copyOfRange(other.segments, this.segments.length, other.segments.length));
  }

  /**
   * The count of segments of this path.
   *
   * @return the amount of file path segments.
   */
  public int segmentCount()
  {
    return segments.length;
  }

  /**
   * All segments of this path.
   *
   * @return the segments array of this path
   */
  public String[] segments()
  {
    return segments;
  }

  /**
   * All parent paths, starting with the empty path and excluding this self instance.
   *
   * @return the parents path. Empty, if this is EMPTY.
   */
  public FilePath[] parentPaths()
  {
    if (segments.length == 0)
    {
      return new FilePath[0];
    }

    // One parent per segment, from shortest to longest. [a, b, c] gives [], [a], [a, b].
    var paths = new FilePath[segments.length];
    for (int i = 0; i < paths.length; i++)
    {
      paths[i] = new FilePath(Arrays.copyOfRange(segments, 0, i));
    }
    return paths;
  }

  /**
   * The segment at given index.
   * This allows fast access of single segments.
   *
   * @param index of the segment
   * @return the single segment
   * @throws IndexOutOfBoundsException if the segment at index does not exist
   */
  public String segment(int index)
  {
    return segments[index];
  }

  /**
   * Gets the parent of this path.
   *
   * @return the parent or EMPTY.
   */
  public FilePath parent()
  {
    // A single-segment path and the empty path both have EMPTY as parent.
    if (segments.length <= 1)
    {
      return EMPTY;
    }
    return new FilePath(Arrays.copyOfRange(segments, 0, segments.length - 1));
  }

  /**
   * Indicates if this is the EMPTY path.
   *
   * @return <code>true</code> if this is empty
   */
  public boolean isEmpty()
  {
    if (segments.length == 0)
    {
      return true;
    }

    return false;
  }

}
