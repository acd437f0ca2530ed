/*
 * Keeps a per-thread stack of values as a list inside an IvyThreadLocal, with the end of the list
 * as the top. The inner local carries the name and the logging flag and formats the whole list,
 * while the outer formatter formats single entries for top-only output. Mementos are copies of the
 * list, so a saved state does not follow later pushes and pops.
 */
package ch.veltavan.util.threadcontext;

import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.List;

class IvyThreadLocalStack<T> implements IIvyThreadLocalStack<T>
{
  private final IvyThreadLocal<List<T>> implementation;
  private final IIvyThreadLocalFormatter formatter;

  public IvyThreadLocalStack(String name, boolean isContextLoggingEnabled, IIvyThreadLocalFormatter formatter)
  {
    this.formatter = formatter;
    // The entry formatter is wrapped so that dumps and detailed output show every entry, top
    // first.
    implementation = new IvyThreadLocal<>(name, isContextLoggingEnabled, new IvyThreadLocalStackFormatter(formatter));
  }

  @Override
  public T push(T value)
  {
    // The list is created on the first push; the result is the previous top or null, e.g. pushing
    // c onto [a, b] gives [a, b, c] and returns b.
    List<T> stack = implementation.get();
    T oldValue;
    if (stack == null)
    {
      stack = new ArrayList<>();
      oldValue = null;
      implementation.set(stack);
    }
    else if (stack.isEmpty())
    {
      oldValue = null;
    }
    else
    {
      oldValue = stack.get(stack.size() - 1);
    }
    stack.add(value);
    return oldValue;
  }

  /**
   * Gets the top element
   *
   * @see #peek()
   */
  @Override
  public T get()
  {
    return peek();
  }

  @Override
  public T getFirst()
  {
    List<T> stack = implementation.get();
    if (stack == null || stack.isEmpty())
    {
      return null;
    }
    return stack.get(0);
  }

  @Override
  public T set(T value)
  {
    // set replaces the whole stack: reset drops the list, so push then starts a new one-element
    // list and its result is null.
    reset();
    return push(value);
  }

  @Override
  public T pop()
  {
    // Unlike peek, an empty or never-created stack throws EmptyStackException instead of returning
    // null.
    List<T> stack = implementation.get();
    if (stack == null || stack.isEmpty())
    {
      throw new EmptyStackException();
    }
    return stack.remove(stack.size() - 1);
  }

  /**
   * same as {@link #get()}, returns <code>null</code> if no value is set
   */
  @Override
  public T peek()
  {
    List<T> stack = implementation.get();
    if (stack == null || stack.isEmpty())
    {
      return null;
    }
    return stack.get(stack.size() - 1);
  }

  @Override
  public String getName()
  {
    return implementation.getName();
  }

  @Override
  public boolean isContextLoggingEnabled()
  {
    return implementation.isContextLoggingEnabled();
  }

  @Override
  public T reset()
  {
    // The top is read before clearing so it can be returned; the list is then set to null, which
    // makes isEmpty true.
    T oldValue = get();
    implementation.reset();
    return oldValue;
  }

  @Override
  public void dumpMemento(StringBuilder builder, Object memento)
  {
    implementation.dumpMemento(builder, memento);
  }

  @Override
  public String toString()
  {
    StringBuilder builder = new StringBuilder(200);
    dumpMemento(builder, saveToMemento());
    return builder.toString();
  }

  @Override
  public void restoreFromMemento(Object memento)
  {
    // Restores a copy of the memento list, so later pushes and pops on this thread leave the
    // memento unchanged.
    @SuppressWarnings("unchecked")
    var mem = (List<T>) memento;
    implementation.restoreFromMemento(mem == null ? null : new ArrayList<>(mem));
  }

  @Override
  public Object saveToMemento()
  {
    // A null stays null, so restoring it leaves the thread with no list at all rather than an
    // empty one.
    List<T> stack = implementation.get();
    if (stack == null)
    {
      return null;
    }
    return new ArrayList<>(stack);
  }

  @Override
  public void remove()
  {
    implementation.remove();
  }

  @Override
  public T getFromMemento(Object memento)
  {
    @SuppressWarnings("unchecked")
    var mem = (List<T>) memento;
    // Returns the top of a saved list, or null when the memento is absent or empty.
    if (mem == null || mem.isEmpty())
    {
      return null;
    }
    return mem.get(mem.size() - 1);
  }

  @Override
  public void formatValue(StringBuilder builder, boolean withDetails)
  {
    // With details the full list is written by the stack formatter; without, only the top goes
    // through the entry formatter, as null when empty.
    if (withDetails)
    {
      implementation.formatValue(builder, withDetails);
    }
    else
    {
      formatValue(builder, get());
    }
  }

  private void formatValue(StringBuilder builder, Object value)
  {
    formatter.format(value, builder);
  }

  @Override
  public void formatValueFromMemento(StringBuilder builder, boolean withDetails, Object memento)
  {
    if (withDetails)
    {
      implementation.formatValueFromMemento(builder, withDetails, memento);
    }
    else
    {
      // Mirrors formatValue for a saved list: e.g. [a, b] gives b without details and b<a with
      // details.
      List<?> stack = (List<?>) memento;
      Object value;
      if (stack == null || stack.isEmpty())
      {
        value = null;
      }
      else
      {
        value = stack.get(stack.size() - 1);
      }

      formatValue(builder, value);
    }
  }

  @Override
  public boolean isEmpty()
  {
    List<T> stack = implementation.get();
    if (stack == null || stack.isEmpty())
    {
      return true;
    }
    return false;
  }
}
