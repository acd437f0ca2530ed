/*
 * A named value per thread whose set and reset return the value before, plus memento methods that
 * work on a saved object instead of the live value.
 */
package ch.veltavan.util.threadcontext;

/**
 * A named value per thread, registered at {@link IvyThreadContext}.
 *
 * @param <T> the type of the value
 */
public interface IIvyThreadLocal<T>
{
  String getName();

  /**
   * @return the value before
   */
  T set(T value);

  T get();

  /**
   * Sets the value to null.
   *
   * @return the value before
   */
  T reset();

  /**
   * Removes this thread's entry.
   */
  void remove();

  boolean isContextLoggingEnabled();

  Object saveToMemento();

  void restoreFromMemento(Object memento);

  T getFromMemento(Object memento);

  void dumpMemento(StringBuilder builder, Object memento);

  void formatValue(StringBuilder builder, boolean withDetails);

  void formatValueFromMemento(StringBuilder builder, boolean withDetails, Object memento);
}
