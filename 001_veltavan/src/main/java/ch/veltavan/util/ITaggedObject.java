/*
 * Queries an object's string tags: whether any exist, whether one is present, and the whole set.
 */
package ch.veltavan.util;

import java.util.Set;

public interface ITaggedObject
{
  public final static String RICHDIALOG_INTERFACE_METHOD_TAG = "RichDialogInterfaceMethodTag";
  public final static String RICHDIALOG_ULC_COMPONENT_METHOD_TAG = "RichDialogULCComponentMethodTag";

  public boolean isTagged();
  public boolean hasTag(String tag);
  public Set<String> getTags();
}
