/*
 * Keeps the most recently added items, newest first, in a concurrent deque capped at maxSize.
 * Adding puts an item at the head, and checkSize drops items from the tail until the cap holds.
 * For example, with maxSize 2, adding a, b and c leaves [c, b].
 */
package ch.veltavan.util.collections;

import ch.veltavan.api.API;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedDeque;

public class HistoryQueue<T>
{
  private final ConcurrentLinkedDeque<T> queue = new ConcurrentLinkedDeque<>();
  private int maxSize;

  public HistoryQueue(int _maxSize)
  {
    this.maxSize = _maxSize;
  }

  public void setMaxSize(int _maxSize)
  {
    API.checkParameterLowerBorder(_maxSize, "maxSize", 0);
    this.maxSize = _maxSize;
    checkSize();
  }

  public int getMaxSize()
  {
    return this.maxSize;
  }

  public int getSize()
  {
    return this.queue.size();
  }

  public void add(T item)
  {
    // With a maximum of zero, items are ignored rather than added and then removed at once.
    if (this.maxSize > 0)
    {
      this.queue.addFirst(item);
      checkSize();
    }
  }

  public List<T> getAll()
  {
    List<T> items = new ArrayList<>(this.queue);
    return Collections.unmodifiableList(items);
  }

  public void clear()
  {
    this.queue.clear();
  }

  private void checkSize()
  {
    // Removing from the tail discards the oldest entries, so shrinking the limit keeps the newest
    // items.
    while (this.queue.size() > this.maxSize)
    {
      this.queue.removeLast();
    }
  }
}
