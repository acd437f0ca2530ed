package ch.veltavan.log.layout;

import ch.veltavan.util.ExceptionUtil;
import ch.veltavan.util.IIvyException;
import ch.veltavan.util.threadcontext.IIvyThreadLocal;
import ch.veltavan.util.threadcontext.IvyThreadContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.helpers.DateLayout;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.log4j.spi.ThrowableInformation;

/**
 * A simple layout for Ivy logging purpose.
 * 
 * It is similar to Log4j's SimpleLayout, except that
 * it shows an arbitrary prefix of the category and can show 
 * some thread context information. 
 * 
 * Layout specific configuration parameters:
 * <ul>
 *  
 *  <li>threadPrinting, default=true:  setThreadPrinting(boolean).
 *  Shall the thread name be shown.</li> 
 *  <li>categoryPrefixing, default=true:  setCategoryPrefixing(boolean).
 *  Shall the categorie be shown.</li>
 *  <li>fixedCategoryLength, default=0:  setFixedCategoryLength(int).
 *  Fixed length of the category name in characters. 
 *  If the category name is longer the beginning will be replaced
 *  by three points, if it is shorter it will be padded on the right side
 *  with blanks.</li>
 *  <li>indentSingleLineMsg, default=true:  setIndentSingleLineMsg(boolean).
 *  To place a log message always in the same column leading blanks are
 *  used for one line messages. To disable leading blank for one line
 *  messages use this property; no influence on multi-lines messages
 *  and stacktraces</li>
 *  <li>contextPrinting, default=true: setContextPrinting(boolean).
 *  When enabled the content of registered thread local variables are 
 *  also shown.</li>
 *  <li>logDetails, default=false: Increases the level of details printed for the
 *  thread context.</li>
 *  <li>printContexts, default=null: A comma-separated list with the names of the
 *  thread contexts to print.</li>
 * </ul>
 * 
 * To print context variables one must register them at IvyThreadContext.
 */
public class IvyLog4jLayout extends DateLayout
{
  /** Legacy layout name that may still appear in stored configurations. */
  public static final String LEGACY_LAYOUT_NAME = "org.apache.log4j.IvyLog4jLayout";

  // Accessed by the format functions
  private boolean fThreadPrinting = true;
  private boolean fCategoryPrefixing = true;
  private int fFixedCategoryLength = 0;
  private boolean fContextPrinting = true;
  private boolean fIndentSingleLineMsg = true;
  
  // Buffer used to build the log lines
  private StringBuilder fBuffer = new StringBuilder(256);
  /**
   * Both buffers are reused by every format call, so one instance must not format events from two
   * threads at once.
   */
  private StringBuffer fDateBuffer = new StringBuffer(64);

  /**
   * When null, each thread local's own isContextLoggingEnabled flag decides whether it is printed.
   */
  private String fNamesOfThreadLocalsToPrint = null;
  private List<String> fNamesOfThreadLocalsToPrintList;
  private boolean fLogDetails = false;

  
  
  public IvyLog4jLayout()
  {
    // Relative time format, with no time zone.
    setDateFormat(DateLayout.RELATIVE_TIME_DATE_FORMAT, null);
  }

  public IvyLog4jLayout(String dateFormatType)
  {
    setDateFormat(dateFormatType);
  }
  
  public IvyLog4jLayout(String dateFormatType, boolean doPrintContext)
  {
    setDateFormat(dateFormatType);
    setContextPrinting(doPrintContext);
  }
  
  public void setThreadPrinting(boolean doThreadPrinting)
  {    
    fThreadPrinting = doThreadPrinting;
  }

  public boolean getThreadPrinting()
  {
    return fThreadPrinting;
  }
  
  public void setCategoryPrefixing(boolean categoryPrefixing)
  {
    fCategoryPrefixing = categoryPrefixing;
  }

  public boolean getCategoryPrefixing()
  {
    return fCategoryPrefixing;
  }

  public void setFixedCategoryLength(int fixedCategoryLength)
  {
    fFixedCategoryLength = fixedCategoryLength;
  }
  
  public int getFixedCategoryLength()
  {
    return fFixedCategoryLength;
  }

  public void setContextPrinting(boolean contextPrinting)
  {    
    fContextPrinting = contextPrinting;
  }

  public boolean getContextPrinting()
  {
    return fContextPrinting;
  }
  
  public void setIndentSingleLineMsg(boolean indentSingleLine)
  {
    fIndentSingleLineMsg = indentSingleLine;
  }

  public boolean getIndentSingleLineMsg()
  {
    return fIndentSingleLineMsg;
  }
  
  public boolean getLogDetails()
  {
    return fLogDetails;
  }

  public void setLogDetails(boolean logDetails)
  {
    this.fLogDetails = logDetails;
  }

  /**
   * Splits on commas and trims each name, e.g. "a, b" gives [a, b]. Inner empty entries such as in
   * "a,,b" are kept as "". Passing null restores the per-variable flag selection.
   */
  public void setPrintContexts(String namesOfThreadLocalsToPrint)
  {
    this.fNamesOfThreadLocalsToPrint = namesOfThreadLocalsToPrint;
    if (this.fNamesOfThreadLocalsToPrint!=null)
    {
      this.fNamesOfThreadLocalsToPrintList = new ArrayList<String>();
      for (String name: Arrays.asList(namesOfThreadLocalsToPrint.split(",")))
        this.fNamesOfThreadLocalsToPrintList.add(name.trim());
    }
    else
      this.fNamesOfThreadLocalsToPrintList = null;
  }

  public String getPrintContexts()
  {
    return this.fNamesOfThreadLocalsToPrint;
  }
  
  @Override
  public String format(LoggingEvent event)
  {
    // Clears the buffers reused from the previous event before building this one.
    fBuffer.setLength(0);
    fDateBuffer.setLength(0);
    
    // Date
    dateFormat(fDateBuffer, event);
    fBuffer.append(fDateBuffer.toString());
    
    // Level name
    fBuffer.append(event.getLevel().toString());
    fBuffer.append(' ');    

    // Category name
    if (fCategoryPrefixing)
    {
      fBuffer.append('[');
      fBuffer.append(makeFixedLength(event.getLoggerName(), fFixedCategoryLength));
      fBuffer.append("] ");
    }
    
    // Thread name    
    if (fThreadPrinting)
    {
      fBuffer.append('[');
      fBuffer.append(event.getThreadName());
      fBuffer.append("] ");
    }

    if (fContextPrinting)
    {
      formatThreadContext(fBuffer);
    }

    // Log message
    formatMessage(fBuffer, event);
    
    // Throwable stacktrace
    if (event.getThrowableInformation() != null)
    {
      // Stack trace lines are indented by four spaces.
      formatThrowableInformation(fBuffer, event, fContextPrinting, "    ", fLogDetails, fNamesOfThreadLocalsToPrintList);
    }
    
    return fBuffer.toString();
  }  

  /**
   * Walks the string form of the throwable and keeps the Throwable object in step by calling
   * getCause at each "Caused by:" line. The thread context of each IIvyException in the chain is
   * inserted just before its trace. This assumes the string form lists the causes in getCause
   * order.
   */
  public static void formatThrowableInformation(StringBuilder builder, LoggingEvent event, boolean contextPrinting, String linePrefix, boolean logDetails, List<String> namesOfThreadLocalsToPrintList)
  {
    ThrowableInformation throwableInfo = event.getThrowableInformation();
    Throwable throwable = null;
    // With context printing off, throwable stays null and no context lines are inserted.
    if (contextPrinting)
    {
      // used for ivy exceptions to print thread context when cause changes
      throwable = throwableInfo.getThrowable();
      if (throwable instanceof IIvyException)
      {
        builder.append(linePrefix);
        builder.append(ExceptionUtil.getThreadContext((IIvyException)throwable, logDetails, namesOfThreadLocalsToPrintList, true));
        builder.append(LINE_SEP);
      }
    }
    for (String string : throwableInfo.getThrowableStrRep())
    {
      builder.append(linePrefix);
      if (string.startsWith("Caused by:") && contextPrinting)
      {
        // Once the cause chain runs out, throwable stays null for all later "Caused by:" lines.
        throwable = (throwable == null) ? null : throwable.getCause();
        if (throwable instanceof IIvyException)
        {
          builder.append(ExceptionUtil.getThreadContext((IIvyException)throwable, logDetails, namesOfThreadLocalsToPrintList, true));
          builder.append(LINE_SEP);
          // The context gets its own line, so the prefix is repeated before the "Caused by:" text.
          builder.append(linePrefix);
        }
      }
      // A single entry may contain embedded newlines. Each part gets the prefix and the platform
      // line separator.
      if (string.indexOf('\n') >= 0)
      {
        boolean first = true;
        for (String line : string.split("\n"))
        {
          if (!first)
          {
            builder.append(linePrefix);
          }
          first = false;
          builder.append(line);
          builder.append(LINE_SEP);
        }
      }
      else
      {
        builder.append(string);
        builder.append(LINE_SEP);
      }
    }
  }
  
  private void formatMessage(StringBuilder builder, LoggingEvent event)
  {
    String message = event.getRenderedMessage();
    // Multi-line messages always start on a new line with every line indented by two spaces,
    // whatever fIndentSingleLineMsg says.
    if ((message != null) && (message.indexOf('\n') >= 0))
    {
      for (String line : message.split("\n"))
      {
        builder.append(LINE_SEP);
        builder.append("  ");
        builder.append(line);
      }
    }
    else
    {
      if (fIndentSingleLineMsg)
      {
        builder.append(LINE_SEP);
        builder.append("  ");
      }
      // A null message is appended as the text "null".
      builder.append(message);
    }
    builder.append(LINE_SEP);
  }
  
  /**
   * Formating the context for a log message
   */
  private void formatThreadContext(StringBuilder builder)
  {
    boolean first = true;
    // The brackets are written even when no variable qualifies, giving "[] ".
    builder.append('[');
    for (IIvyThreadLocal<?> variable : IvyThreadContext.getIvyThreadLocals())
    {
        // An explicit name list overrides each variable's own logging flag. Variables whose value
        // is null are never printed.
        if (((fNamesOfThreadLocalsToPrintList!=null && fNamesOfThreadLocalsToPrintList.contains(variable.getName())) || (fNamesOfThreadLocalsToPrintList==null && variable.isContextLoggingEnabled())) && variable.get() != null)
        {
          if (!first)
          {
            builder.append(", ");
          }
          first = false;
          builder.append(variable.getName());
          builder.append('=');
          variable.formatValue(builder, fLogDetails);
        }
    }
    builder.append("] ");
  }

  /**
   * Manage length of category name.
   *
   * @param str The string that can be shortened or be expanded
   *   buy padding blanks on the right
   *
   * @param length Desired length
   *
   * @return Category string in desired length
   */
  private String makeFixedLength(String str, int length)
  {
    String retStr = str;
    int strLen = str.length();
    // A length of zero or less leaves the category unchanged.
    if (length > 0 && strLen != length)
    {
      if (strLen < length)
      {
        retStr = StringUtils.rightPad(str, length);
      }
      else
      {
        // Example: 20 characters at length 10 gives lenAdjusted 13, so "..." plus the last 7
        // characters. For length 3 or less, lenAdjusted is at least strLen and only the last
        // length characters are kept, without dots.
        final int lenAdjusted = strLen + 3 - length;
        if (lenAdjusted < strLen)
        {
          StringBuilder strBuild = new StringBuilder("...");
          strBuild.append(str.substring(lenAdjusted));
          retStr = strBuild.toString();
        }
        else
        {
          retStr = str.substring(strLen - length);
        }
      }
    }
    return retStr;
  }

  /**
   * Returning false tells log4j that this layout prints the throwable itself, so appenders do not
   * print it again.
   */
  @Override
  public boolean ignoresThrowable()
  {
    return false;
  }

}
