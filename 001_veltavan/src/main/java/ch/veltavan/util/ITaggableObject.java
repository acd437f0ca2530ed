/*
 * Extends ITaggedObject with adding and removing string tags, singly, by array or all.
 */
package ch.veltavan.util;

public interface ITaggableObject
  extends ITaggedObject
{
  public void addTag(String tag);
  public void addTags(String tags[]);
  public void removeTag(String tag);
  public void removeTags(String tags[]);
  public void removeAllTags();
}
