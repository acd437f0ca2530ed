package ch.veltavan.xml;

import ch.veltavan.util.DataUtil;

import java.io.IOException;
import java.io.Writer;
import java.util.StringTokenizer;

import org.apache.commons.text.StringEscapeUtils;
import org.xml.sax.SAXParseException;

/** 
  Metacharacters &lt; &gt; & are replaced by the corresponding entities.
*/

public class XmlUtil
{

  /* system line separator, "\n" if it cannot be read */
  public static String lineSeparator = "\n";

  static
  {
    /* property system line.separator */
    try
    { lineSeparator = System.getProperty("line.separator", "\n"); }
    catch (SecurityException ex) {}
  }
  
    public static void escapeMetacharacters(String source, Writer destination, String toBeEscaped)
    throws IOException
  {
    if (source == null)
      return;

    int start = 0;
    int last;
    for (last = 0; last < source.length(); last++)
    {
      char c = source.charAt(last);
      if (toBeEscaped.indexOf(c) != -1) /* found char to escape */
      {
        // Runs of characters that need no escaping are written in one call.
        if (last > start)
          destination.write(source, start, last - start);
        start = last + 1;
        
        switch(c)
        {
          case '"':  destination.write("&quot;");
                     break;
          case '&':  destination.write("&amp;");
                     break;
          case '\'': destination.write("&apos;"); ;
                     break;
          case '<':  destination.write("&lt;");
                     break;
          case '>':  destination.write("&gt;");
                     break;
          // A character in toBeEscaped that has no named entity is written unchanged.
          default:   destination.write(c);
        }
      }
    }
    // Flushes the text after the last escaped character. A null source writes nothing.
    if (last > start) /* text follows last char */
      destination.write(source, start, last - start);
  }

  /** Escapes a character of a String. */
  public static String escapeCharacter(String source, String toBeEscaped)
  {
    if (source == null)
      return null;

    StringBuffer result = new StringBuffer();
    for (int pos = 0; pos < source.length(); pos++)
      if (toBeEscaped.indexOf(source.charAt(pos)) >= 0)
      {
        result.append("&#");
        // Writes the decimal char value, e.g. '<' becomes "&#60;".
        result.append((int) source.charAt(pos));
        result.append(";");
      }
      else
        result.append(source.charAt(pos));

    return result.toString();
  }

  /** Escapes characters from '}' upward and characters &lt; &gt; & " ' CR LF TAB to number entities. */
  public static String escapeMetacharacters(String source)
  {
    if (source == null)
      return null;

    String toBeEscaped = "<>&\"'\n\t\r"; /* these characters are definitaly escapeed to number entities */
    StringBuffer result = new StringBuffer();
    for (int pos = 0; pos < source.length(); pos++)
      if ( (toBeEscaped.indexOf(source.charAt(pos)) >= 0) || (source.charAt(pos) >= '}') )
      {
        result.append("&#");
        result.append((int) source.charAt(pos));
        result.append(";");
      }
      else
        result.append(source.charAt(pos));

    return result.toString();
  }

  /** Escapes &lt; &gt; &. */
  public static String escapeText(String source)
  {
    StringBuffer result = new StringBuffer();
    escapeText(source, result);
    return result.toString();
  }

  public static void escapeText(String source, StringBuffer destination)
  {
    try {
      escapeMetacharacters(source, new StringBufferWriter(destination), "<>&");
    } catch (IOException ex) {
      // If the writer reports an IOException, the source is appended unescaped.
      destination.append(source);
    }
  }

  /** Escapes < > & " '. */
  public static void escapeAttribute(String source, Writer destination)
    throws IOException
  {
    escapeMetacharacters(source, destination, "<>&\"'");
  }

  /** Unescape number entities. */
  public static String unescapeMetacharacters(String source)
  {
    if (source == null)
      return null;

    StringBuffer result = new StringBuffer();
    int pos = 0;
    int start;
    int end;
    while (pos < source.length())
    {
      start = source.indexOf("&#", pos);
      end = source.indexOf(';', start);
      // At most five characters may sit between "&#" and ';', as many as escapeMetacharacters
      // writes for a char. "&#65535;" is decoded, but "&#123456;" is copied one character at a time.
      if ( (start < 0) || (end <= start) || (end - start > 7) ) /* text follows */
      {
        result.append(source.charAt(pos));
        pos++;
      }
      else
      {
        try
        {
          int charcode = Integer.parseInt(source.substring(start + 2, end));
          // Text between pos and the entity is copied before the decoded char.
          result.append(source.substring(pos, start));
          result.append( (char) charcode);
        }
        catch (NumberFormatException nex)
        {
          // A body that is not a number, e.g. "&#x41;", is kept as written, including the ';'.
          result.append(source.substring(pos, end + 1));
        }
        pos = end + 1;
      }
    }
    return result.toString();
  }

  /** Escapes HTML special characters to HTML entities. */
  public static String escapeHtml(String source)
  {
    StringBuffer result = new StringBuffer(source.length());
    escapeHtml(source, result);
    return result.toString();
  }

  public static void escapeHtml(String source, StringBuffer destination)
  {
    destination.append(StringEscapeUtils.escapeHtml4(source));
  }

  /** Escapes HTML special characters and converts new lines to <i>&lt;br /&gt;</i>. */
  public static String escapeHtmlAndConvertNewline(String source)
  {
    if (source == null)
      return null;

    source = DataUtil.unifyLineSeparators(source);
    StringBuffer result = new StringBuffer(source.length());
    // With delimiters returned as tokens, "a<b\nc" becomes "a&lt;b<br />c".
    StringTokenizer tokenizer = new StringTokenizer(source, "\n", true);
    while (tokenizer.hasMoreTokens())
    {
      String token = tokenizer.nextToken();
      if (token.equals("\n"))
        result.append("<br />");
      else
        escapeHtml(token, result);
    }

    return result.toString();
  }

  /** Collects all messages from exception err and appends them to msg. */
  public static String composeMessage(SAXParseException err, String msg)
  {
    StringBuffer buf = new StringBuffer(msg);
    buf.append('\n');
    buf.append(err.getMessage());
    buf.append('\n');
    buf.append(err.getLocalizedMessage());

    Exception ex = err.getException();
    if (ex != null)
    {
      buf.append("\nException: ");
      buf.append(ex.getLocalizedMessage());
    }

    buf.append("\nLine: ");
    buf.append(err.getLineNumber());

    buf.append("\nColumn: ");
    buf.append(err.getColumnNumber());

    buf.append("\nSystemId: ");
    // Absent ids are appended as the text "null".
    buf.append(err.getSystemId());

    buf.append("\nPublicId: ");
    buf.append(err.getPublicId());

    return buf.toString();
  }

  /** 
      Substitute characters unparsable by xml parser through a repplcement character.
      @param source source string
      @param replaceThru characters to be replaced by this character
      @return the new string
  */
  public static String replaceUnparsableCharacters(String source, char replaceThru)
  {
    if (source != null)
    {
      int length = source.length();
      char[] destination = new char[length];
      source.getChars(0, length, destination, 0);
      for (int i = 0; i < length; i ++)
      {
        char nextChar = destination[i];
        // Only control characters below 32 are replaced; LF, CR and TAB are kept, and the length
        // never changes.
        if (nextChar < 32 && nextChar != '\n' && nextChar != '\r' && nextChar != '\t')
        {
          destination[i] = replaceThru;
        }
      }
      
      return new String(destination);
    }
    else
      return null;
  }
}
