/*
 * Works through the collection helpers one after another: the bounded and history lists, the
 * enumeration and iterator adapters, WeakHashSet, CategorizedElementCollection, PathTree,
 * TagManager, both AttributeStore implementations and PairComparator. Each check builds its own
 * instance, and the assertions show the order in which elements come back and the results of add
 * and remove calls.
 */
package ch.veltavan.util.collections;

import ch.veltavan.util.AttributeStore;
import ch.veltavan.util.CategorizedElementCollection;
import ch.veltavan.util.IAttributeStore;
import ch.veltavan.util.PairComparator;
import ch.veltavan.util.PathTree;
import ch.veltavan.util.TagManager;
import ch.veltavan.util.WeakHashSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.tuple.Pair;
import org.junit.Assert;
import org.junit.Test;

public class TestCollections
{
  @Test
  @SuppressWarnings("unchecked")
  public void collectionsEnumerationsAndStores()
  {
    // Only the two greatest values are kept; of 3, 9, 1, 5 that leaves 9 and 5, largest first.
    BoundedGreatestList<Integer> greatest = new BoundedGreatestList<>(2, Comparator.<Integer>naturalOrder());
    for (int i : new int[] {3, 9, 1, 5})
    {
      greatest.add(i);
    }
    Assert.assertEquals(List.of(9, 5), greatest.getAll());
    // With capacity 2, adding "c" drops "a", and getAll lists the newest entry first.
    HistoryQueue<String> history = new HistoryQueue<>(2);
    history.add("a");
    history.add("b");
    history.add("c");
    Assert.assertEquals(List.of("c", "b"), history.getAll());

    // The int array is boxed and can be read through both nextElement and next.
    ArrayEnumeration<Integer> array = new ArrayEnumeration<>(new int[] {1, 2});
    Assert.assertEquals(Integer.valueOf(1), array.nextElement());
    Assert.assertEquals(Integer.valueOf(2), array.next());
    Assert.assertFalse(array.hasNext());
    // Only values for which filter returns true are passed on, here 2 and 4.
    FilteredEnumeration<Integer> even = new FilteredEnumeration<>(new Vector<>(List.of(1, 2, 3, 4)).elements())
    {
      @Override
      protected boolean filter(Integer value)
      {
        return value % 2 == 0;
      }
    };
    Assert.assertEquals(List.of(2, 4), Collections.list(even));
    FiniteEnumeration<String> finite = new FiniteEnumeration<>(new Enumeration[] {
        Collections.enumeration(List.of("x")), Collections.enumeration(List.of("y"))});
    // Two enumerations of one element each give a size of 2, and with no enumerations the size is
    // 0 and nothing is left to read.
    Assert.assertEquals(2, finite.getSize());
    Assert.assertEquals(0, new FiniteEnumeration<String>().getSize());
    Assert.assertFalse(new FiniteEnumeration<String>().hasMoreElements());
    SafeVector<String> vector = new SafeVector<>();
    vector.addElement("v");
    Assert.assertEquals(List.of("v"), Collections.list(vector.elements()));
    Assert.assertEquals("one", new SingleObjectIterator<>("one").next());

    WeakHashSet<String> weak = new WeakHashSet<>();
    Assert.assertTrue(weak.add("w"));
    // A second add of an equal value returns false.
    Assert.assertFalse(weak.add("w"));
    CategorizedElementCollection<TimeUnit, String> categorized = new CategorizedElementCollection<>();
    categorized.addElement(EnumSet.of(TimeUnit.SECONDS, TimeUnit.DAYS), "e");
    // The call returns only the categories the element was actually removed from: DAYS, not HOURS.
    // The element is still listed under SECONDS.
    Assert.assertEquals(EnumSet.of(TimeUnit.DAYS), categorized.removeElement(EnumSet.of(TimeUnit.DAYS, TimeUnit.HOURS), "e"));
    Assert.assertEquals(Set.of("e"), categorized.getElements(TimeUnit.SECONDS));
    PathTree tree = new PathTree('/');
    tree.addPath("a/b/c");
    // Leading and trailing separators are ignored. contains matches only a full added path, while
    // containsAsInitialPart also accepts a prefix.
    Assert.assertTrue(tree.contains("/a/b/c/"));
    Assert.assertFalse(tree.contains("a/b"));
    Assert.assertTrue(tree.containsAsInitialPart("a/b"));
    TagManager tags = new TagManager(new String[] {"Red"}, true);
    // With the true flag, "red" matches the tag "Red".
    Assert.assertTrue(tags.hasTag("red"));

    // Both attribute store implementations must behave the same under these calls.
    for (IAttributeStore<String> store : List.<IAttributeStore<String>>of(new AttributeStore<>(),
            new ch.veltavan.util.attribute.impl.AttributeStore<>()))
    {
      store.setAttribute("k", "v");
      // Setting null returns the old value and removes the name completely.
      Assert.assertEquals("v", store.setAttribute("k", null));
      Assert.assertTrue(store.getAttributeNames().isEmpty());
      store.setAttribute("k", "w");
      store.clearAttributes();
      Assert.assertNull(store.getAttribute("k"));
    }

    // left() sorts by the left value and right() by the right value, so each sort puts a different
    // pair first.
    List<Pair<Integer, String>> pairs = new ArrayList<>(List.of(Pair.of(2, "a"), Pair.of(1, "b")));
    pairs.sort(PairComparator.left());
    Assert.assertEquals(Integer.valueOf(1), pairs.get(0).getLeft());
    pairs.sort(PairComparator.right());
    Assert.assertEquals("a", pairs.get(0).getRight());
  }
}
