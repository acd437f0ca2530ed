package ch.veltavan.util;

import ch.veltavan.util.threadcontext.IIvyThreadLocal;
import ch.veltavan.util.threadcontext.IvyThreadContext;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.naming.NamingException;

import org.apache.commons.lang3.exception.ExceptionUtils;

public class ExceptionUtil
{

	public static final String ERROR_ID = "Error Id";
	public static final String CONTEXT = "Context";
	
  /**
   * Unwraps only one level, and only for these three wrapper types. Any other type returns null,
   * and a wrapper without a target may also return null.
   */
  public static Throwable getInnerThrowable(Throwable throwable)
  {
    if (throwable instanceof InvocationTargetException)
    {
      return ((InvocationTargetException)throwable).getTargetException();
    }
    if (throwable instanceof UndeclaredThrowableException)
    {
      return ((UndeclaredThrowableException)throwable).getUndeclaredThrowable();
    }
    if (throwable instanceof NamingException)
    {
      return ((NamingException)throwable).getRootCause();
    }
    return null;
  }
  
  /**
   * Each cause is inserted at the front, so the innermost cause comes first and the message last.
   * A caused by B gives "B: mb\n\tA: ma\n\t" followed by the message. Multi-line messages are
   * indented with a tab.
   */
  public static String createMessageList(String message, Throwable throwable)
  {
  	StringBuilder builder = new StringBuilder();
  	for (Throwable cause = throwable; cause != null; cause = cause.getCause())
  	{
  	  String causeMessage = cause.getMessage();
  	  if (causeMessage != null)
  	  {
    	  builder.insert(0,"\n\t");
    	  builder.insert(0,causeMessage.replace("\n","\n\t"));
    	  builder.insert(0,": ");
    	  builder.insert(0,cause.getClass().getSimpleName());
  	  }
  	  else
  	  {
  	    builder.insert(0,"\n\t");
  	    builder.insert(0,cause.toString());
  	  }
  	}
  	if (message != null)
  	{
  		builder.append(message);
  	}
  	return builder.toString();
  }
  
  /**
   * @return the bottom exception or direct ancestor in use of the handed exception, 
   * or the handed exc, if no cause exists
   */
  public static Throwable getRootCause(Throwable exception) 
  {
    // Stops at a null cause or a direct self-reference.
    if (exception.getCause() != null && exception.getCause() != exception) 
    {
      return getRootCause(exception.getCause());
    }
    else 
    {
      return exception;
    }
  }

  /**
   * Returns the localizedMessages of this Throwable exception and all nested causes.
   */
  public static String getAllLocalizedMessages(Throwable exception)
  {
    StringBuilder result = new StringBuilder(512);
    appendAllLocalizedMessages(result, exception);
    return result.toString();
  }

  private static void appendAllLocalizedMessages(StringBuilder result, Throwable exception)
  {
    if (exception == null)
    {
      return;
    }
    // The separator goes only between entries, because the builder starts empty.
    if (result.length() > 0)
    {
      result.append(":\n");
    }
    // Prefers the localized message, then the message, then toString.
    if (exception.getLocalizedMessage() != null)
    {
      result.append(exception.getLocalizedMessage());
    }
    else if (exception.getMessage() != null)
    {
      result.append(exception.getMessage());
    }
    else
    {
      result.append(exception);
    }
    appendAllLocalizedMessages(result, exception.getCause());
  }

  /**
   * Returns the messages of this Throwable exception and all nested causes.
   */
  public static String getAllMessages(Throwable exception)
  {
    // Commons Lang's throwable list ends the chain at a repeated cause.
    return ExceptionUtils.getThrowableList(exception).stream() //
            .map(ExceptionUtil::getMessage) //
            .collect(Collectors.joining(":\n"));
  }

  public static String appendCauseMessage(String message, Throwable cause)
  {
    StringBuilder result = new StringBuilder();
    if (message != null)
    {
      result.append(message);
    }
    // Adds only the cause's own message, not its nested causes.
    if (cause != null)
    {
      if (result.length() > 0)
      {
        result.append(":\n");
      }
      if (cause.getMessage() != null)
      {
        result.append(cause.getMessage());
      }
      else
      {
        result.append(cause);
      }
    }
    return result.toString();
  }

  public static <T extends Throwable> T getCause(Throwable ex, Class<T> causeExceptionClass)
  {
    if (ex == null)
    {
      return null;
    }
    // isInstance also matches subclasses, and the check backs the unchecked cast below. The
    // exception itself is tested before its causes.
    if (causeExceptionClass.isInstance(ex))
    {
      return (T) ex;
    }
    return getCause(ex.getCause(), causeExceptionClass);
  }

  /**
   * Returns the thread context information
   * 
   * @param exception the exception
   * @return the thread context information string
   */
  public static String getThreadContext(IIvyException exception)
  {
    return getThreadContext(exception, false, null, false);
  }

  /**
   * Returns the thread context information
   * 
   * @param exception the exception
   * @param logDetails whether the values are formatted with details
   * @param namesToPrint the names of the thread locals to print, or null for those with context
   *          logging enabled
   * @param withErrorId whether the error id of the exception comes first
   * @return the thread context information string
   */
  public static String getThreadContext(IIvyException exception, boolean logDetails, List<String> namesToPrint,
          boolean withErrorId)
  {
    StringBuilder builder = new StringBuilder(256);
    if (withErrorId)
    {
      builder.append(ERROR_ID).append(": ").append(exception.getId()).append(", ");
      builder.append(CONTEXT).append(": ");
    }
    boolean first = true;
    // Only thread locals selected for printing and with a value captured in the exception are
    // included, as "name=value" joined by ", ".
    for (IIvyThreadLocal<?> variable : IvyThreadContext.getIvyThreadLocals())
    {
      boolean selected = namesToPrint != null ? namesToPrint.contains(variable.getName())
              : variable.isContextLoggingEnabled();
      if (selected && 
          exception.getThreadLocalValue(variable.getName()) != null)
      {
        if (!first)
        {
          builder.append(", ");
        }
        first = false;
        builder.append(variable.getName());
        builder.append('=');
        exception.formatThreadLocalValue(variable.getName(), builder, logDetails);
      }
    }
    return builder.toString();
  }
  
  /**
   * Same filter as getThreadContext. HashMap gives no order.
   */
  public static Map<String, String> getThreadLocalValues(IIvyException exception)
  {
    Map<String, String> threadLocalValues = new HashMap<>();
    for (IIvyThreadLocal<?> variable : IvyThreadContext.getIvyThreadLocals())
    {
      if (variable.isContextLoggingEnabled() && 
          exception.getThreadLocalValue(variable.getName()) != null)
      {
        String key = variable.getName();
        StringBuilder valueBuilder = new StringBuilder();
        exception.formatThreadLocalValue(variable.getName(), valueBuilder, false);
        threadLocalValues.put(key, valueBuilder.toString());
      }
    }
    return threadLocalValues;
  }
  
  public static String getMessage(Throwable exception)
  {
    String message = exception.getMessage();
    // Falls back to toString when there is no message.
    return message != null ? message : exception.toString();
  }
  
  /**
   * Tries to find an IvyException with an ID to be able to identify technical errors within the log.
   * 
   * @param cause any arbitrary throwable
   * @return the error ID of the IvyException within the {@link Throwable} chain or a generated ID
   */
  public static String getOrGenerateErrorId(Throwable cause)
  {
    // Without an IvyException in the chain, each call generates a new ID.
    return firstIvyException(cause)
            .map(IIvyException::getId)
            .orElseGet(GuidUtil::generateID);
  }

  /**
   * Traverse the exception hirarchy and only return the first matching exception.
   * 
   * @param exception any exception
   * @return optional IvyException
   */
  public static Optional<IIvyException> firstIvyException(Throwable exception)
  {
    if (exception == null)
    {
      return Optional.empty();
    }
    if (exception instanceof IIvyException)
    {
      return Optional.of((IIvyException)exception);
    }
    // The exception itself was checked above; the search continues from its cause. A null cause
    // yields an empty list.
    return ExceptionUtils.getThrowableList(exception.getCause()).stream() //
            .filter(th -> th instanceof IIvyException) //
            .map(th -> (IIvyException)th) //
            .findFirst();
  }

}
