package ch.veltavan.util;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Manages a collection of elements assigned to categories.
 * @param <C> class of the category type
 * @param <E> class of the element type
 */
public class CategorizedElementCollection<C extends Enum<C>, E>
{
  /**
   * Every access locks this map. Inner sets are created lazily and never removed, and callers only
   * get copies.
   */
  private Map<C, Set<E>> fElementSets = new HashMap<C, Set<E>>();

  public CategorizedElementCollection()
  {
  }
  
  /**
   * Adds an element to this collection assigning it to a set of categories.
   * @param categories categories the element is assigned to
   * @param element element to add
   */
  public void addElement(EnumSet<C> categories, E element)
  {
    // The lock is taken per category, so another thread may see the element in some categories
    // before others.
    for (C category : categories)
    {
      synchronized (fElementSets)
      {
        Set<E> elements = fElementSets.get(category);
        if (elements == null)
        {
          elements = new HashSet<E>();
          fElementSets.put(category, elements);
        }
        elements.add(element);
      }
    }
  }
  
  /**
   * Removes an element from a set of categories. 
   * @param categories set of categories the element should be removed from
   * @param element element to remove
   * @return set of categories the element has actually been removed from
   */
  public EnumSet<C> removeElement(EnumSet<C> categories, E element)
  {
    // copyOf then clear gives an empty EnumSet of the right enum class without needing a Class
    // argument.
    EnumSet<C> removedFrom = EnumSet.copyOf(categories);
    removedFrom.clear();
    for (C category : categories)
    {
      synchronized (fElementSets)
      {
        Set<E> elements = fElementSets.get(category);
        if (elements != null)
        {
          if (elements.remove(element))
          {
            removedFrom.add(category);
          }
        }
      }
    }
    return removedFrom;
  }
  
  /**
   * Returns a set of all elements within a category.
   * @param category category to lookup
   * @return set of all elements of that category
   */
  public Set<E> getElements(C category)
  {
    if (category != null)
    {
      synchronized (fElementSets)
      {
        Set<E> elements = fElementSets.get(category);
        if (elements != null)
        {
          // Returns a copy so callers can iterate without holding the lock.
          return new HashSet<E>(elements);
        }
      }
    }
    return Collections.emptySet();
  }
  
  /**
   * Returns the overall count of elements within this collection.
   * @return count of elements
   */
  public int countElements()
  {
    int count = 0;
    synchronized (fElementSets)
    {
      for (Set<?> set : fElementSets.values())
      {
        // An element in several categories is counted once per category.
        count += set.size();
      }
    }
    return count;
  }

  public boolean isEmpty(C category)
  {
    synchronized (fElementSets)
    {
      Set<?> set = fElementSets.get(category);
      // Sets emptied by removal stay in the map, so both a missing set and an empty set count as
      // empty.
      return set == null || set.isEmpty();
    }
  }
}
