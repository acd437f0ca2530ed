package ch.veltavan.util.collections;

import ch.veltavan.api.API;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * This list keeps only the x greatest elements added to it, where x is the
 * maximum size of the list.
 * <p>
 * If a new item is added and the list is already full but the new item is
 * already greater than the smallest existing item, then the smallest existing
 * item is replaced by the new item.
 * </p>
 * <p>
 * The list is sorted in the opposite order, the greatest item is always the
 * first item in the list.
 * </p>
 * <p>
 * In memory, there is a list which always is ordered and maximum x elements big.
 * Therefore iterating over the list is very fast but insert elements is slow,
 * because it has to check where to place the new element, if it should be added
 * at all and it might be it has to shift other list elements after adding the
 * element.
 * </p>
 */
public class BoundedGreatestList<T>
{
  /**
   * Kept sorted in descending order by the comparator: the first is the greatest, the last the
   * smallest, and the size never exceeds maxSize.
   */
  private final LinkedList<T> list = new LinkedList<>();
  private int maxSize;
  private final Comparator<T> comparator;

  /**
   * Create a new list in which x elements can be stored. If new elements are
   * inserted in this list, the maximum size will be kept.
   * @param maxSize
   * @param comparator
   */
  public BoundedGreatestList(int maxSize, Comparator<T> comparator)
  {
    // Zero is allowed; such a list stays empty.
    API.checkParameterLowerBorder(maxSize, "maxSize", 0);
    API.checkParameterNotNull(comparator, "comparator");
    this.maxSize = maxSize;
    this.comparator = comparator;
  }

  /**
   * Set the maximum size of the list. If list already stores more element than
   * this max size, the smallest will be removed until the max size is reached.
   * @param maxSize the maximum size, must be >= 0.
   */
  public synchronized void setMaxSize(int maxSize)
  {
    API.checkParameterLowerBorder(maxSize, "maxSize", 0);
    this.maxSize = maxSize;

    shrinkToMaxSize();
  }

  /**
   * @return the maximum size of the list. 
   */
  public synchronized int getMaxSize()
  {
    return maxSize;
  }

  /**
   * @return the actual number of elements in the list.
   */
  public synchronized int getSize()
  {
    return list.size();
  }

  /**
   * Adds an element to the list. The received item is only added if the list is
   * not full (current size is smaller than max size) or if the item is greater
   * than the smallest item in the list. The greatest item in the list is
   * therefore always the first item. The smallest is the last item in the list,
   * if no other item was added in the meantime.
   * 
   * @param item must not be null.
   */
  public synchronized void add(T item)
  {
    API.checkParameterNotNull(item, "item");
    // With maxSize 0 every add is ignored; without this check isFull() would be true on an empty
    // list and getLast() would throw.
    if (maxSize > 0)
    {
      if (isFull())
      {
        if (isGreaterThanSmallest(item))
        {
          // Removing first keeps the size at maxSize after the insert.
          removeSmallest();
          addAtCorrectPosition(item);
        }
      }
      else
      {
        addAtCorrectPosition(item);
      }
    }
    
  }

  private boolean isFull()
  {
    if (list.size() >= maxSize)
    {
      return true;
    }
    return false;
  }

  private boolean isGreaterThanSmallest(T item)
  {
    T smallest = list.getLast();
    // An item equal to the current smallest replaces it, so among ties the newest stays. Example:
    // maxSize 2 holding [5, 3]; adding another 3 drops the old 3.
    if (comparator.compare(item, smallest) >= 0)
    {
      return true;
    }
    return false;
  }

  private void removeSmallest()
  {
    list.removeLast();
  }

  private void addAtCorrectPosition(T item)
  {
    // The item goes before the first element it is strictly greater than, so it lands after
    // existing equal elements. Example: [5, 3, 1] plus 3 gives [5, 3, 3, 1] with the new 3 third.
    for (int pos = 0; pos < list.size(); pos++)
    {
      T element = list.get(pos);
      if (comparator.compare(item, element) > 0)
      {
        list.add(pos, item);
        return;
      }
    }
    list.add(item);
  }

  /**
   * @return all items coming from this store. The list is unmodifiable.
   */
  public synchronized List<T> getAll()
  {
    // Copied under the lock, so the caller gets a snapshot unaffected by later changes.
    List<T> items = new ArrayList<>(list);
    return Collections.unmodifiableList(items);
  }

  /**
   * Remove all elements.
   */
  public synchronized void clear()
  {
    list.clear();
  }

  private void shrinkToMaxSize()
  {
    // Removes from the tail, so the smallest elements go first.
    while (list.size() > maxSize)
    {
      list.removeLast();
    }
  }
}
