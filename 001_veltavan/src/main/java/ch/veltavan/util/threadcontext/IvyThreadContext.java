package ch.veltavan.util.threadcontext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class IvyThreadContext
{
  /**
   * Registry keyed by name. Registering a second local with the same name replaces the first.
   */
  private final static ConcurrentMap<String, IIvyThreadLocal<?>> threadLocals = new ConcurrentHashMap<>();
  public static final String EXECUTION_CONTEXT = "executionContext";

  private IvyThreadContext()
  {
    // nothing to do
  }

  /**
   * Save the thread context to a memento for later restoring.
   *
   * @return the memento
   */
  public static Object saveToMemento()
  {
    return saveToMemento(null);
  }

  /**
   * Save the thread context to a memento for later restoring.
   *
   * @param blackList names of thread locals that are not saved
   * @return the memento
   */
  public static Object saveToMemento(List<String> blackList)
  {
    // Iterates a snapshot, so registrations made meanwhile do not affect this loop.
    var threadLocalsToSave = getIvyThreadLocals();
    // The memento maps each local's name to that local's own memento; null values are stored too.
    // restoreFromMemento, getThreadLocalMemento and dumpMemento all expect this map.
    HashMap<String, Object> memento = new HashMap<>(threadLocalsToSave.size());
    for (IIvyThreadLocal<?> threadLocal : threadLocalsToSave)
    {
      if (blackList != null && blackList.contains(threadLocal.getName()))
      {
        continue;
      }
      Object value = threadLocal.saveToMemento();
      memento.put(threadLocal.getName(), value);
    }
    return memento;
  }

  /**
   * Restores the thread context from a memento.
   *
   * @param memento
   */
  public static void restoreFromMemento(Object memento)
  {
    // The memento must come from saveToMemento. Every name in it must still be registered, or
    // threadLocal is null here. Locals missing from the memento keep their current value.
    @SuppressWarnings("unchecked")
    var mem = (Map<String, Object>) memento;
    for (Map.Entry<String, Object> entry : mem.entrySet())
    {
      IIvyThreadLocal<?> threadLocal = threadLocals.get(entry.getKey());
      threadLocal.restoreFromMemento(entry.getValue());
    }
  }

  /**
   * @param <T>
   * @param name
   * @param addToContextLogging
   * @return variable
   */
  public static <T> IIvyThreadLocal<T> createNewIvyThreadLocal(String name, boolean addToContextLogging)
  {
    return createNewIvyThreadLocal(name, addToContextLogging, new IvyThreadLocalDefaultFormatter());
  }

  /**
   * @param <T>
   * @param name
   * @param addToContextLogging
   * @param formatter
   * @return variable
   */
  public static <T> IIvyThreadLocal<T> createNewIvyThreadLocal(String name,
          boolean addToContextLogging, IIvyThreadLocalFormatter formatter)
  {
    IvyThreadLocal<T> threadLocal = new IvyThreadLocal<>(name, addToContextLogging, formatter);
    registerThreadLocal(threadLocal);
    return threadLocal;
  }

  /**
   * If the ivy thread local {@link IIvyThreadLocal} which represents <code>name</code> is already existing this method
   * will replace the assinged class. <br/>
   * Please be aware that replacing an existing {@link IIvyThreadLocal} could imply problems, when already allocated
   * elements are not removed. E.g. already worked request thread!
   *
   * @param <T> the stored data type
   * @param name name of the ThreadLocal
   * @param addToContextLogging configure if the log data should be added to the log4j2 thread context
   * @return the new thread local
   */
  public static <T> IIvyThreadLocal<T> createNewIvyThreadLocalReplaceExisting(String name,
          boolean addToContextLogging)
  {
    unregisterThreadLocal(name);
    return createNewIvyThreadLocal(name, addToContextLogging);
  }

  public static void unregisterThreadLocal(String name)
  {
    threadLocals.remove(name);
  }

  public static void registerThreadLocal(IIvyThreadLocal<?> threadLocal)
  {
    // Values the replaced local holds on other threads stay in its own ThreadLocal.
    threadLocals.put(threadLocal.getName(), threadLocal);
  }

  /**
   * @param <T>
   * @param name
   * @param addToContextLogging
   * @return stack
   */
  public static <T> IIvyThreadLocalStack<T> createNewIvyThreadLocalStack(String name,
          boolean addToContextLogging)
  {
    return createNewIvyThreadLocalStack(name, addToContextLogging, new IvyThreadLocalDefaultFormatter());
  }

  /**
   * @param <T>
   * @param name
   * @param addToContextLogging
   * @param formatter
   * @return stack
   */
  public static <T> IIvyThreadLocalStack<T> createNewIvyThreadLocalStack(String name,
          boolean addToContextLogging, IIvyThreadLocalFormatter formatter)
  {
    IvyThreadLocalStack<T> threadLocal = new IvyThreadLocalStack<>(name, addToContextLogging, formatter);
    registerThreadLocal(threadLocal);
    return threadLocal;
  }

  /**
   * @param <T>
   * @param name
   * @param addToContextLogging
   * @return stack
   */
  public static synchronized <T> IIvyThreadLocalStack<T> getOrCreateNewIvyThreadLocalStack(String name,
          boolean addToContextLogging)
  {
    IIvyThreadLocal<?> threadLocal = getIvyThreadLocal(name);
    if (threadLocal != null)
    {
      // The cast is checked against IIvyThreadLocalStack at runtime. A plain local registered
      // under this name throws ClassCastException here.
      @SuppressWarnings("unchecked")
      // the client will know the type
      IIvyThreadLocalStack<T> stack = (IIvyThreadLocalStack<T>) threadLocal;
      return stack;
    }
    return createNewIvyThreadLocalStack(name, addToContextLogging);
  }

  /**
   * @param name
   * @return threadLocal or <code>null</code>
   */
  public static IIvyThreadLocal<?> getIvyThreadLocal(String name)
  {
    return threadLocals.get(name);
  }

  /**
   * Gets the current value from the thread local
   *
   * @param name the name of the thread local
   * @return the current value of the thread local
   */
  public static Object getIvyThreadLocalValue(String name)
  {
    IIvyThreadLocal<?> threadLocal = threadLocals.get(name);
    if (threadLocal == null)
    {
      // a value that might be asked for does not have to be created
      return null;
    }
    return threadLocal.get();
  }

  /**
   * Gets the value from the thread local memento
   *
   * @param name of the variable to get
   * @param memento that contains the value
   * @return the value
   */
  public static Object getIvyThreadLocalValueFromMemento(String name, Object memento)
  {
    IIvyThreadLocal<?> threadLocal = getIvyThreadLocal(name);
    if (threadLocal == null)
    {
      // a value that might be asked for does not have to be created
      return null;
    }
    Object threadLocalMemento = getThreadLocalMemento(name, memento);
    // Null covers both a name that was not saved and a local that had no value when saved.
    if (threadLocalMemento == null)
    {
      return null;
    }
    return threadLocal.getFromMemento(threadLocalMemento);
  }

  /**
   * Formats the value from the thread local memento.
   *
   * @param name of the variable to get
   * @param builder
   * @param withDetails for a StringBuilder
   * @param memento
   */
  public static void formatIvyThreadLocalValueFromMemento(String name, StringBuilder builder, boolean withDetails,
          Object memento)
  {
    IIvyThreadLocal<?> threadLocal = getIvyThreadLocal(name);
    if (threadLocal == null)
    {
      // a value that might be asked for does not have to be created
      builder.append((Object) null);
      return;
    }
    Object threadLocalMemento = getThreadLocalMemento(name, memento);
    if (threadLocalMemento == null)
    {
      builder.append((Object) null);
      return;
    }
    threadLocal.formatValueFromMemento(builder, withDetails, threadLocalMemento);
  }

  private static Object getThreadLocalMemento(String name, Object memento)
  {
    @SuppressWarnings("unchecked")
    var mem = (Map<String, Object>) memento;
    return mem.get(name);
  }

  /**
   * Resets all ThreadLocalls to the initial value
   */
  public static void reset()
  {
    // Sets the value to null but keeps this thread's entry. remove() drops the entry instead. Both
    // act only on the calling thread.
    for (IIvyThreadLocal<?> threadLocal : IvyThreadContext.getIvyThreadLocals())
    {
      threadLocal.reset();
    }
  }

  /**
   * Remove all ThreadLocalls
   */
  public static void remove()
  {
    for (IIvyThreadLocal<?> threadLocal : IvyThreadContext.getIvyThreadLocals())
    {
      threadLocal.remove();
    }
  }

  /**
   * Removes all registered thread locals and their data.
   */
  static void removeAllThreadLocals()
  {
    // The copy lets the registry be emptied first. Only the calling thread's values are removed
    // afterwards.
    HashMap<String, IIvyThreadLocal<?>> tmpThreadLocals = new HashMap<>(threadLocals);
    threadLocals.clear();
    for (IIvyThreadLocal<?> threadLocal : tmpThreadLocals.values())
    {
      threadLocal.remove();
    }
  }

  /**
   * @return a list view of all ThreadLocalls
   */
  public static List<IIvyThreadLocal<?>> getIvyThreadLocals()
  {
    // A copy, so later registrations do not change the returned list.
    return Collections.unmodifiableList(new ArrayList<>(threadLocals.values()));
  }

  /**
   * Dumps the actual memento.
   *
   * @param builder
   */
  public static void dump(StringBuilder builder)
  {
    dumpMemento(builder, saveToMemento());
  }

  private static void dumpMemento(StringBuilder builder, Object memento)
  {
    boolean first = true;
    @SuppressWarnings("unchecked")
    var mem = (Map<String, Object>) memento;

    // Entries come out in HashMap order, not registration order. Each key must still be
    // registered.
    for (Map.Entry<String, Object> entry : mem.entrySet())
    {
      if (!first)
      {
        builder.append('\n');
      }
      first = false;
      getIvyThreadLocal(entry.getKey()).dumpMemento(builder, entry.getValue());
    }
  }

  /**
   * Dumps the actual memento and returns it as string.
   *
   * @return string with the dump
   */
  public static String dump()
  {
    StringBuilder builder = new StringBuilder();
    dump(builder);
    return builder.toString();
  }

  /**
   * Dumps a given memento.
   *
   * @param memento
   * @return string with the dump
   */
  public static String dumpMemento(Object memento)
  {
    StringBuilder builder = new StringBuilder();
    dumpMemento(builder, memento);
    return builder.toString();
  }

}
