/*
 * Unchecked counterpart of IvyException, with the same capture of an id and the thread context.
 */
package ch.veltavan.util;

import ch.veltavan.util.threadcontext.IvyThreadContext;

/**
 * Captures the thread context and gets an id when it is created.
 */
public class IvyRuntimeException extends RuntimeException implements IIvyException
{
  private static final long serialVersionUID = 1L;

  /**
   * Captured in every constructor right after super, on the creating thread; transient, so after
   * deserialization only the id remains and thread values read as null.
   */
  private final transient Object threadContext = IvyThreadContext.saveToMemento();
  private final String id = GuidUtil.generateID();

  public IvyRuntimeException()
  {
    super();
  }

  public IvyRuntimeException(String message)
  {
    super(message);
  }

  public IvyRuntimeException(Throwable cause)
  {
    super(cause);
  }

  public IvyRuntimeException(String message, Throwable cause)
  {
    super(message, cause);
  }

  @Override
  public String getId()
  {
    return id;
  }

  @Override
  public Object getThreadLocalValue(String name)
  {
    // A null context, as after deserialization, yields null for every name.
    return threadContext == null ? null : IvyThreadContext.getIvyThreadLocalValueFromMemento(name, threadContext);
  }

  @Override
  public void formatThreadLocalValue(String name, StringBuilder builder, boolean withDetails)
  {
    IvyThreadContext.formatIvyThreadLocalValueFromMemento(name, builder, withDetails, threadContext);
  }
}
