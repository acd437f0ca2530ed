package ch.veltavan.util;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Simple string based tag manager. Turns tags to lower characters.
 */
public class TagManager implements ITaggableObject
{
  private Set<String> fTagSet = new HashSet<String>();
  private Set<String> fImmutableTagSet; // internal use

  /**
   * Creates a tag manager
   */
  public TagManager()
  {
     this(false);
  }
  
  /**
   * Creates a tag manager with an initial set of tags.
   *
   * @param tags
   *        may contain zero, one or more tags; null tags are ignored
   */
  public TagManager(String[] tags)
  {
    this(tags, false);
  }
  
  /**
   * Creates a tag manager
   * 
   * @param threadSafe marks the object as usable in a multithreaded env
   */
  public TagManager(boolean threadSafe)
  {
    this(null, threadSafe);
  }

  /**
   * Creates a tag manager with an initial set of tags.
   *
   * @param tags
   *        may contain zero, one or more tags; null tags are ignored
   */
  public TagManager(String[] tags, boolean threadSafe)
  {
    // Tags are added before the set is wrapped, so the initial tags go into the underlying set.
    addTags(tags);
    if (threadSafe)
    {
       fTagSet = Collections.synchronizedSet(fTagSet);
    }
  }

  /**
   * Adds one tag to the set of tags. Tag is lowered, null will be ignored.
   */
  public void addTag(String tag)
  {
    if (tag!=null)
    {
       // toLowerCase uses the default locale, so which tags match can depend on it.
       fTagSet.add(tag.toLowerCase());
       markModified();
    }
  }

  /**
   * Adds one or more tags to the set of tags. Tags are lowered, null tags will be ignored.
   */
  public void addTags(String[] tags)
  {
    if (tags!=null)
    {
      for (String tag : tags)
      {
        addTag(tag);
      }
    }
  }
  
  /**
   * Removes all tags from this tag manager
   */
  public void removeAllTags()
  {
    fTagSet.clear();
  }

  /**
   * Removes a tag
   */
  public void removeTag(String tag)
  {
    if (tag!=null)
    {
       fTagSet.remove(tag.toLowerCase());
       markModified();
    }
  }
  
  /**
   * Removes tags
   */
  public void removeTags(String[] tags)
  {
    if (tags!=null)
    {
      for (String tag : tags)
      {
        removeTag(tag);
      }
    }
  }
  
  /**
   * Get the set of tags
   *
   * @return the set of tags (maybe cached)
   */
  public Set<String> getTags()
  {
    // The unmodifiable view wraps the live set, so later changes still show through it. The cache
    // only saves creating the view again.
    // The field is read once, so a concurrent markModified cannot make this return null.
    Set<String> immutableTagSet = fImmutableTagSet;
    if (immutableTagSet == null)
    {
      immutableTagSet = Collections.unmodifiableSet(fTagSet);
      fImmutableTagSet = immutableTagSet;
    }
    return immutableTagSet;
  }

  /**
   * Tests if a tag is contained in the set of tags
   *
   * @param tag
   * @return whether a tag is contained in the set of tags
   */
  public boolean hasTag(String tag)
  {
    if (tag!=null)
    {
      return fTagSet.contains(tag.toLowerCase());
    }
    return false;
  }
  
  /**
   * Tests if it contains tags
   *
   * @return true if it contains at least one tag
   */
  public boolean isTagged()
  {
    if (fTagSet.size()>0)
    {
      return true;
    }
    return false;
  }

  /**
   * Drops the cached view so getTags builds it again on the next call.
   */
  private void markModified()
  {
    fImmutableTagSet = null;
    
  }
}
