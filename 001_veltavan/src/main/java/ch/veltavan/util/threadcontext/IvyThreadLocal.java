/*
 * Holds one named value per thread in a plain ThreadLocal, along with the context logging flag and
 * the formatter used for output. Its memento is the bare current value, so saving, restoring and
 * reading from a memento pass the object through unchanged. Dumping writes the name, an equals
 * sign and the formatted value.
 */
package ch.veltavan.util.threadcontext;

class IvyThreadLocal<T> implements IIvyThreadLocal<T>
{
  private final ThreadLocal<T> variableValue = new ThreadLocal<>();
  private final boolean isContextLoggingEnabled;
  private final String variableName;

  private final IIvyThreadLocalFormatter formatter;

  IvyThreadLocal(String name, boolean isContextLoggingEnabled, IIvyThreadLocalFormatter formatter)
  {
    this.variableName = name;
    this.formatter = formatter;
    this.isContextLoggingEnabled = isContextLoggingEnabled;
  }

  @Override
  public T set(T value)
  {
    T oldValue = variableValue.get();
    variableValue.set(value);
    return oldValue;
  }

  @Override
  public T get()
  {
    return this.variableValue.get();
  }

  @Override
  public boolean isContextLoggingEnabled()
  {
    return isContextLoggingEnabled;
  }

  @Override
  public T reset()
  {
    // Sets the value to null but keeps the thread's ThreadLocal entry, unlike remove, and returns
    // the previous value.
    T oldValue = variableValue.get();
    variableValue.set(null);
    return oldValue;
  }

  @Override
  public String toString()
  {
    StringBuilder builder = new StringBuilder();
    dumpMemento(builder, saveToMemento());
    return builder.toString();
  }

  @Override
  public String getName()
  {
    return variableName;
  }

  @Override
  public void dumpMemento(StringBuilder builder, Object memento)
  {
    // With the default formatter, a local named user holding 42 is written as user=42.
    builder.append(variableName);
    builder.append('=');
    formatValue(builder, memento);
  }

  @Override
  public void restoreFromMemento(Object memento)
  {
    set((T) memento);
  }

  /**
   * The value itself is returned here, so a mutable value stays shared between the thread and the
   * memento.
   */
  @Override
  public Object saveToMemento()
  {
    return get();
  }

  @Override
  public void remove()
  {
    variableValue.remove();
  }

  @Override
  public T getFromMemento(Object memento)
  {
    return (T) memento;
  }

  @Override
  public void formatValue(StringBuilder builder, boolean withDetails)
  {
    // withDetails is ignored here: the current value always goes through the formatter.
    formatValue(builder, get());
  }

  private void formatValue(StringBuilder builder, Object value)
  {
    formatter.format(value, builder);
  }

  @Override
  public void formatValueFromMemento(StringBuilder builder, boolean withDetails, Object memento)
  {
    formatValue(builder, memento);
  }
}
