/*
 * Stack variant of IIvyThreadLocal; like set, push returns what was there before, so a caller can
 * put the old top back.
 */
package ch.veltavan.util.threadcontext;

/**
 * A stack per thread; {@link #get()} gives its top.
 *
 * @param <T> the type of the entries
 */
public interface IIvyThreadLocalStack<T> extends IIvyThreadLocal<T>
{
  /**
   * @return the top before
   */
  T push(T value);

  T pop();

  /**
   * @return the top, or null if the stack is empty
   */
  T peek();

  /**
   * @return the bottom, or null if the stack is empty
   */
  T getFirst();

  boolean isEmpty();
}
