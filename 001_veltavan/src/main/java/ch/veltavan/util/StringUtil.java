package ch.veltavan.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.function.Function;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.collections4.iterators.ArrayIterator;
import org.apache.commons.lang3.StringUtils;

public class StringUtil
{
  private final static char ESCAPE_SEQUENCE = '\\';
  private final static char STRING_DELIMITER = '"';
  private final static char SEPARATOR = ',';

  private StringUtil()
  {}

  public static void doubleChar(String string, char ch, StringBuffer sb)
  {
    // Each found ch is appended twice: once as the end of one slice, and again as the start of the
    // next, because start is set to the index of ch, not past it. For example, a\b with a
    // backslash becomes a\\b.
    int
    start = 0,
    index = string.indexOf(ch);
    while (index >= 0)
    {
      sb.append(string.substring(start, index+1));
      start = index;
      index = string.indexOf(ch,index+1);
    }

    sb.append(string.substring(start));
  }

  /**
   * Double all appearances of <tt>ch</tt> in <tt>string</tt>.
   */
  public static String doubleChar(String string, char ch)
  {
    StringBuffer sb = new StringBuffer();
    doubleChar(string, ch, sb);
    return sb.toString();
  }

  /**
   * @throws IllegalArgumentException if an appearance of <tt>ch</tt> in <tt>string</tt>
   * is not followed by another appearance of <tt>ch</tt>.
   */
  public static void undoubleChar(String string, char ch, StringBuffer sb)
  {
    // Reverses doubleChar: a, two backslashes, b becomes a, one backslash, b. A lone ch throws,
    // including one at the very end, and sb then already holds the text before it.
    int
    start = 0,
    index = string.indexOf(ch);
    while (index >= 0)
    {
      if(string.length() == index + 1 || string.charAt(index+1) != ch)
      throw new IllegalArgumentException("'" + ch + "' is not paired in " + string);

      // The slice ends before the first ch of the pair, and start moves onto the second. The
      // search resumes after the pair, so the kept ch is not read as the start of a new pair.
      sb.append(string.substring(start, index));
      start = index + 1;
      index = string.indexOf(ch, index + 2);
    }

    sb.append(string.substring(start));
  }

  /**
   * @throws IllegalArgumentException if an appearance of <tt>ch</tt> in <tt>string</tt>
   * is not followed by another appearance of <tt>ch</tt>.
   */
  public static String undoubleChar(String string, char ch)
  {
    StringBuffer sb = new StringBuffer();
    undoubleChar(string, ch, sb);
    return sb.toString();
  }

  /**
   * Backslashes are doubled first, then double quotes are doubled, then the result is wrapped in
   * quotes. For example, a"b\ becomes "a""b\\". literal2String undoes these steps in reverse
   * order.
   */
  public static void string2Literal(String string, StringBuffer sb)
  {
    // escape the escape Sequence
    StringBuffer tempBuff = new StringBuffer();
    doubleChar(string, ESCAPE_SEQUENCE, tempBuff);
    sb.append(STRING_DELIMITER);
    doubleChar(tempBuff.toString(), STRING_DELIMITER, sb);
    sb.append(STRING_DELIMITER);
  }

  public static String string2Literal(String string)
  {
    StringBuffer sb = new StringBuffer();
    string2Literal(string, sb);
    return sb.toString();
  }



  /**
   * @throws IllegalArgumentException if the argument <code>literal</code> doesn't represent
   * a well formed string-literal.
   */
  public static void literal2String(String literal, StringBuffer sb)
     throws IllegalArgumentException
  {
    StringBuffer tempBuff = new StringBuffer();
    // An unpaired backslash throws here, outside the try, with the message from undoubleChar.
    undoubleChar(literal, ESCAPE_SEQUENCE, tempBuff);

    String unescedLiteral = tempBuff.toString();

    // Anything thrown inside is rethrown as IllegalArgumentException with one message. This covers
    // charAt on an empty literal and substring(1, 0) on a lone quote.
    try
    {
      if(unescedLiteral.charAt(0) != STRING_DELIMITER
         || unescedLiteral.charAt(unescedLiteral.length() - 1) != STRING_DELIMITER
        )
        throw new IllegalArgumentException(unescedLiteral + " is not a well formed string-literal");
      undoubleChar(unescedLiteral.substring(1, unescedLiteral.length() - 1), STRING_DELIMITER, sb);
    }
    catch(Throwable ex)
    {
      throw new IllegalArgumentException(unescedLiteral + " is not a well formed string-literal");
    }
  }

  /**
   * @throws IllegalArgumentException if the argument literal doesn't represent
   * a well formed string-literal.
   */
  public static String literal2String(String literal)
  {
    StringBuffer sb = new StringBuffer();
    literal2String(literal, sb);
    return sb.toString();
  }

  /**
   * Only text that both starts and ends with a double quote is parsed. Anything else, null
   * included, is returned as it is. A lone quote counts as both, so it throws.
   */
  public static String optionalLiteral2String(String literal)
  {
    if (StringUtils.startsWith(literal, "\"") && StringUtils.endsWith(literal, "\""))
    {
      return literal2String(literal);
    }
    return literal;
  }

  /**
   * Literals are separated by a bare comma with no space. For example, [a, b"c] becomes
   * "a","b""c". A null element throws NullPointerException in doubleChar.
   */
  public static void stringIterator2LiteralSequence(Iterator<String> strings, StringBuffer buff)
  {
    while(strings.hasNext())
    {
      String string = strings.next();

      string2Literal(string, buff);
      if(strings.hasNext())
        buff.append(SEPARATOR);
    }
  }

  public static void stringVector2LiteralSequence(List<String> strings, StringBuffer sb)
  {
    stringIterator2LiteralSequence(strings.iterator(), sb);
  }
  public static void stringArray2LiteralSequence(String[] strings, StringBuffer sb)
  {
    stringIterator2LiteralSequence(new ArrayIterator(strings), sb);
  }
  public static String stringVector2LiteralSequence(List<String> strings)
  {
    StringBuffer sb = new StringBuffer();
    stringVector2LiteralSequence(strings, sb);
    return sb.toString();
  }
  public static String stringArray2LiteralSequence(String[] strings)
  {
    StringBuffer sb = new StringBuffer();
    stringArray2LiteralSequence(strings, sb);
    return sb.toString();
  }

  public static String[] literalSequence2StringArray(String sequence)
  {
    ArrayList<String> vec = literalSequence2StringVector(sequence);
    String
    result[] = new String[vec.size()];

    vec.toArray(result);

    return result;
  }


  public static ArrayList<String> literalSequence2StringVector(String sequence)
  {
    try
    {
      // A null sequence, or any error from the recursive parser such as an unterminated literal,
      // surfaces as IllegalArgumentException. Empty or blank input yields an empty list.
      sequence = sequence.trim();

      // Rejects input whose last non-blank char is not a quote, such as one with a trailing comma.
      if((sequence.length() > 0) && (sequence.charAt(sequence.length() - 1) != STRING_DELIMITER))
        throw new IllegalArgumentException();

      ArrayList<String> result = new ArrayList<String>();
      literalSequence2StringVector(sequence, result);
      return result;
    }
    catch(Exception ex)
    {
      throw new IllegalArgumentException(sequence
        + " is not a wellformed sequence of string literals");
    }

  }



  /**
   * Parses one literal from the front, then recurses on the rest after its comma, so the call
   * depth grows by one per element. Blanks around literals and commas are ignored.
   */
  private static void literalSequence2StringVector(String sequence, List<String> vector)
  {
    sequence = sequence.trim();
    if (sequence.length() == 0)
    {
      return;
    }

    if (sequence.charAt(0) != STRING_DELIMITER)
    {
      throw new IllegalArgumentException();
    }
    else
    {
      StringBuffer sb = new StringBuffer();
      int
      index0 = 1,
      index1 = sequence.indexOf(STRING_DELIMITER, 1);

      while (true)
      {
        sb.append(sequence.substring(index0, index1));

        index0 = index1 + 1;
        if (index0 == sequence.length())
        {
          vector.add(sb.toString());
          return;
        }

        // A quote followed by another quote is an escaped quote. index0 now points at the second
        // one, so the next segment starts with it and exactly one quote is kept.
        if (sequence.charAt(index0) == STRING_DELIMITER)
        {
          index1 = sequence.indexOf(STRING_DELIMITER, index1 + 2);
        }
        else
        {
          // Any other char after a closing quote ends the element, and the rest must start with a
          // comma.
          vector.add(sb.toString());
          literalSequence2StringVector(removeSeparator(sequence.substring(index0)), vector);
          return;
        }
      }
    }
  }


  /**
   * Throws if the first non-blank char is not a comma. charAt also throws if nothing is left.
   */
  private static String removeSeparator(String sequence)
  {
    sequence = sequence.trim();
    if (sequence.charAt(0) == SEPARATOR)
    {
      sequence = sequence.substring(1);
      return sequence.trim();
    }
    else
    {
      throw new IllegalArgumentException();
    }

  }

  /**
   * Create a copy of <tt>s</tt>, where all occurences of <tt>olds</tt>
   * have been replaced by <tt>news</tt>.
   * @param s the string where <tt>olds</tt> must be replaced
   * @param olds the string to replace
   * @param news the replacement
   * @return the string <tt>s</tt>, where all occurences of <tt>olds</tt>
   * have been replaced by <tt>news</tt>. If <tt>olds</tt> is <tt>null</tt> or the
   * empty string then the result is <tt>s</tt>.
   */
  public static String copyReplace(String s, String olds, String news)
  {
    if (olds == null || olds.length() == 0)
    {
      return s;
    }
    StringBuffer sb = new StringBuffer();
    int idx1 = 0;
    int idx2 = 0;

    int oldL = olds.length();
    // The body runs at most once, because the update jumps idx1 to the end, so an empty s gives an
    // empty string. Matches are replaced left to right without overlap: replacing aa with b in aaa
    // gives ba. A null news is appended as the text null.
    for (idx1 = 0; idx1 < s.length(); idx1 = s.length())
    {
      idx2 = s.indexOf(olds, idx1);
      while (idx2 >= 0)
      {
        sb.append(s.substring(idx1, idx2));
        sb.append(news);
        idx1 = idx2 + oldL;
        idx2 = s.indexOf(olds, idx1);
      }
      sb.append(s.substring(idx1, s.length()));
    }
    return sb.toString();
  }

  public static String crTolf(String s)
  {
    return copyReplace(s, "\r\n", "\n");
  }


  public static String quote(String string, boolean forceQuoting)
  {
    // An empty string always comes back as "", even when quoting is not forced.
    if(string.length() == 0)
      return "\"\"";

    StringBuffer sb = new StringBuffer(2 * string.length());
    sb.append('"');

    if(!forceQuoting)
    {
      for(int i = 0 ; i < string.length() ; i ++)
      {
        char ch = string.charAt(i);
        // A single quote forces quoting but is itself left unescaped.
        if(Character.isWhitespace(ch) || ch == '"' || ch == '\'')
        {
          forceQuoting = true;
          break;
        }
      }
    }

    // Backslashes are doubled before quotes are escaped, so the backslash added before a quote is
    // not doubled. For example, a"b becomes "a\"b".
    if(forceQuoting)
      return 
        "\"" + 
        copyReplace(doubleChar(string, '\\'), "\"", "\\\"") +
        "\"";
     
    return string;
  }

  public static String removeQoutes(String name)
  {
    // Strips at most one double quote at each end, and each end is handled on its own. A lone
    // quote becomes empty, and null throws.
    if (name.startsWith("\""))
    {
      name = name.substring(1, name.length());
    }
    if (name.endsWith("\""))
    {
      name = name.substring(0, name.length()-1);
    }
    
    return name;
  }

  /**
   * Shortens each run of leading hashes to one, in place: ###x becomes #x. Null arrays and null
   * elements are skipped.
   */
  public static void removeToManyLeadingHashes(String[] strArray)
  {
    if (strArray == null)
    {
      return;
    }
    for (int i = 0; i < strArray.length; i++)
    {
      if (strArray[i] == null)
      {
        continue;
      }
      while (strArray[i].startsWith("##"))
      {
        strArray[i] = strArray[i].substring(1);
      }
    }
  }
  
  /**
   * Drops only lines whose first char is #, so a # after leading blanks does not count. Kept lines
   * are joined with \n whatever the input line ends were, with no final line break. Null or blank
   * text is returned unchanged, and text made only of comment lines gives an empty string.
   */
  public static String removeCommentaryLines(String text)
  {
    if (text == null || text.trim().length() == 0)
    {
      return text;
    }
    String result = "";
    BufferedReader reader = new BufferedReader(new StringReader(text));
    try
    {
      String line;
      while ( (line = reader.readLine()) != null)
      {
        if (!line.startsWith("#"))
        {
          result += line + "\n";
        }
      }
      if (result.endsWith("\n"))
      {
        result  = result.substring(0, result.length() - 1);
      }
      return result;
    }
    catch (IOException e)
    {
      return text;
    }
  }

  /**
   * Each end may carry a double or a single quote, and the two need not match: 'a" becomes a.
   */
  public static String removeAllQoutes(String name)
  {
    if (name.startsWith("\"") || name.startsWith("'"))
    {
      name = name.substring(1, name.length());
    }
    if (name.endsWith("\"") || name.endsWith("'"))
    {
      name = name.substring(0, name.length()-1);
    }
    
    return name;
  }  
  
  /**
   * Truncate and trim a string if the input is not null and respectively 
   * if its length is above a define threshold (length).
   * 
   * @param value
   * @param length
   * @return String version of value truncated if needed (max length)
   */
  public static String truncateAndTrimString(String value, 
                                             int length) 
  {
    // The text is trimmed before it is cut, and the cut is not trimmed again, so "a b" with length
    // 2 gives "a ". A negative length counts as 0, and null stays null.
    String truncatedValue = value;
    if (length < 0) {
      length = 0;
    }

    if (truncatedValue != null) {
      truncatedValue = truncatedValue.trim();
      if (truncatedValue.length() > length) {
        truncatedValue = truncatedValue.substring(0, length);
      }
    }
    return truncatedValue;
  }
  
  public static Pattern convertSearchStringToRegExPattern(String searchString) 
  {
    // Matching ignores case, while the converter's upper-case rule looks only at the case of the
    // search string.
    return Pattern.compile(convertSearchStringToRegExPatternString(searchString), Pattern.CASE_INSENSITIVE);
  }
  
  /**
   * Converts a search string that follows the following search string conventions to its associated
   * regular expression pattern.
   * <p>
   * <ul>
   *   <li> '*' means any                        -&gt;  '.*'</li>
   *   <li> '?' means any one                    -&gt;  '.'</li>
   * </ul>
   * <p>
   * Between two consecutive upper case letters or digits a wildcard is inserted.
   * Unless the search string ends with a blank, a trailing wildcard is appended, so
   * 'xxive' also matches 'xxive binary'.
   * <p>
   * A final blank is ignored and suppresses the trailing wildcard.
   * 
   * @param original the search string to convert
   * @return the converted pattern string 
   */
  public static String convertSearchStringToRegExPatternString(String original)
  {
    if (StringUtils.isBlank(original))
    {
      return "";
    }
    // Runs of * collapse to one so they do not yield repeated .*. A lone * or a lone ? both become
    // .*, not a single dot.
    original = original.replaceAll("(\\*)+", "\\*");
    if (original.equals("*") || original.equals("?"))
    {
      return ".*";
    }
    StringBuilder result = new StringBuilder( original.length() + 10);
    // Literal chars collect in quote and pass through Pattern.quote as one block whenever a
    // wildcard is due, so regex metacharacters in the search text match literally.
    StringBuilder quote = new StringBuilder(original.length());
    
    boolean wasUpperCase = false;
    boolean isUpperCase = false;
    int lenght = original.length();
    for (int pos = 0; pos < lenght ; pos++ )
    {
      char ch = original.charAt(pos);
      // Digits count as upper case here. For example, NPE becomes \QN\E.*\QP\E.*\QE\E.*, with the
      // trailing .* appended below.
      isUpperCase = Character.isUpperCase(ch) || Character.isDigit(ch);
      switch (ch)
      {
        case '*':
        {
          quote(result, quote);
          result.append(".*");
          break;
        }
        case '?':
        {
          quote(result, quote);
          result.append(".");
          break;
        }
        // A blank falls through to default as a literal, except as the last char, where it is
        // dropped.
        case ' ':
        {
          if (pos == (lenght - 1))
          {
            break;
          }
        }
        default:
        {
          if (isUpperCase && wasUpperCase)
          {
            quote(result, quote);
            result.append(".*");
          }
          quote.append(ch);
          break;
        }
      }
      wasUpperCase = isUpperCase;
    }
    quote(result, quote);
    // No trailing .* is added after a final blank or when the result already ends in .*, e.g. from
    // a final *. The lastCharIndex < 1 test guards charAt(lastCharIndex - 1) when the result is
    // shorter than two chars.
    if (original.charAt(original.length() - 1) != ' ')
    {
      int lastCharIndex = result.length() - 1;
      if ((lastCharIndex < 1) || (result.charAt(lastCharIndex - 1) != '.') || 
              (result.charAt(lastCharIndex) != '*'))
      {
        result.append(".*");
      }
    }
    return result.toString();
  }
  
  /**
   * Does nothing when quote is empty, so no empty \Q\E is ever emitted.
   */
  private static void quote(StringBuilder result, StringBuilder quote)
  {
    if (quote.length() > 0)
    {
      result.append(Pattern.quote(quote.toString()));
      quote.delete(0, quote.length());
    }
  }
  
  /**
   * Converts a String pattern that follows the following search string conventions to 
   * a java regular expression pattern.
   * <p>
   * <ul>
   *   <li> '.' maps to '\.'</li>
   *   <li> '(' maps to '\('</li>
   *   <li> ')' maps to '\)'</li>
   *   <li> '$' maps to '\$'</li>
   *   <li> '_' (underscore) maps to '.' </li>
   *   <li> '%' (percent) maps to '.*'</li>
   * </ul>
   * 
   * @param original the search string to convert
   * @return the converted pattern string 
   */
  public static String convertDbLikeStringToRegExPatternString(final String original)
  {
    // Null stays null. Besides the listed chars, a backslash is escaped into two backslashes.
    if (original == null)
    {
      return original;
    }
    
    if (original.equals("%"))
    {
      return ".*";
    }  
    if (original.equals("_"))
    {
      return ".";
    }  
    
    final StringBuffer result = new StringBuffer( original.length() + 10);
    
    for (int pos = 0; pos < original.length() ; pos++ )
    {
      final char ch = original.charAt(pos);
      switch (ch)
      {
        case '.':
        {
          result.append("\\.");
          break;
        }
        case '(':
        {
          result.append("\\(");
          break;
        }
        case ')':
        {
          result.append("\\)");
          break;
        }
        case '$':
        {
          result.append("\\$");
          break;
        }
        case '\\':
        {
          result.append("\\\\");
          break;
        }
        case '%':
        {
          result.append(".*");
          break;
        }
        case '_':
        {
          result.append(".");
          break;
        }
        default:
        {
          result.append(ch);
          break;
        }
      }
    }
    return result.toString();
  }

  /**
   * Converts java identifier with CamelCase letter encoding to upper case separated by underscore
   * An input of at most 5 chars is only converted to upper case.
   * 
   * Example: ThisIsExactly=THIS_IS_EXACTLY
   * @param string
   * @return converted string
   */
  public static String camelCaseToUpperCase(String string)
  {
    // Capitals in a run each get their own underscore, so getURL gives GET_U_R_L. Digits get no
    // underscore, and null throws.
    if (string.length() <= 5)
    {
      return string.toUpperCase();
    }
    
    StringBuilder sb = new StringBuilder(string.length() + 5);
    sb.append(Character.toUpperCase(string.charAt(0)));
    
    for (int i = 1; i < string.length(); i++)
    {
      char ch = string.charAt(i);
      if (Character.isUpperCase(ch))
      {
        sb.append('_');
        sb.append(ch);
      }
      else
      {
        sb.append(Character.toUpperCase(ch));
      }
    }
    return sb.toString();
  }

  public static String[] commaSeparatedString2stringArray(String commaSeparatedString) 
  {
    // String.split drops trailing empty entries but keeps leading and inner ones: a,,b, gives [a,
    // , b]. Entries are not trimmed.
    return commaSeparatedString.split(",");
  }
  
  public static String[] semicommaSeparatedString2stringArray(String semicommaSeparatedString) 
  {
    return semicommaSeparatedString.split(";");
  }
  
  /**
   * The first element is always appended, even if empty, while later empty ones are skipped. So
   * ["", "a"] gives ,a but ["a", ""] gives a. A null first element is written as null, and a later
   * null throws.
   */
  public static String stringArray2commaSeparatedString(String[] strArray) 
  {
    StringBuffer commaSepStrArray = new StringBuffer();
    boolean firstElement = true; 
    
    for (String currStr : strArray) 
    {
      if (firstElement) 
      {
        commaSepStrArray.append(currStr);
        firstElement = false;           
      }
      else 
      { 
        if (currStr.length() > 0) {
          commaSepStrArray.append("," + currStr);
        }
      }
    }    
    return commaSepStrArray.toString();
  }
  
  /**
   * Replaces all new-lines in the given string with an empty space.
   * 
   * @param msg message with several lines of text
   * @return messages text in only one line
   */
  public static String toSingleLine(String msg) 
  {
    // A run of mixed CR and LF, blank lines included, becomes one space: a, CR, LF, CR, LF, b
    // gives "a b".
    return msg.replaceAll("[\r\n]+", " ");
  }
  
  /**
   * Checks if a given list of strings contains the given string. This check is
   * case insensitive. I.e. 'Abc' is contained in a list holding 'ABC'. String
   * comparison is performed via {@link String#equalsIgnoreCase(String)}.
   * 
   * @param listOfString
   * @param stringToTest
   * @return {@code true} if any element of <code>listOfString</code> equals (case insensitive) <code>stringToTest</code>
   * @see String#equalsIgnoreCase(String)
   */
  public static boolean containsWithIgnoreCase(List<String> listOfString,
          String stringToTest) 
  {
    // Null entries never match. A null stringToTest throws once the list has an entry.
    for (String s : listOfString) 
    {
      if (stringToTest.equalsIgnoreCase(s)) 
      {
        return true;
      }
    }
    return false;
  }
  
  /**
   * <p>This version is different from {@code org.apache.commons.lang.StringUtils.substringAfterLast}.</p>
   * 
   * <p>
   *   Gets the substring after the last occurrence of a separator. The separator is not returned.</p>
   *
   *   <p>This method works similiar to {@code org.apache.commons.lang.StringUtils.substringAfterLast}. In difference to that method,
   *   this method returns the original <code>string</code> if searchString cannot be found.</p>
   *
   *   <p>
   *   A <code>null</code> string input will return <code>null</code>.
   *   An empty ("") string input will return an empty string.
   *   An empty or <code>null</code> separator will return the input <code>string</code>.
   * </p>
   *
   * @param string the String to get a substring from, may be null
   * @param separator the String to search for, may be null
   * @return the substring after the input <code>separator</code> or <code>string</code> if <code>separator</code> cannot be found
   */
  public static String substringAfterLast(String string, String separator)
  {
    if (StringUtils.isEmpty(string) || StringUtils.isEmpty(separator))
    {
      return string;
    }
    int pos = string.lastIndexOf(separator);
    if (pos == -1)
    {
      return string;
    }
    if (pos == string.length() - separator.length())
    {
      return "";
    }
    return string.substring(pos + separator.length());
  }
  
  
  /**
   * Returns the length of the longest suffix of <code>s1</code> that is also a
   * prefix of <code>s2</code>, or 0 if there is no overlapping.
   * Uses a Knuth-Morris-Pratt search.
   * 
   * @param s1
   * @param s2
   * @return the overlapping length
   */
  public static int overlappingLength(String s1, String s2)
  {
    if (StringUtils.isEmpty(s1) || StringUtils.isEmpty(s2))
    {
      return 0;
    }
    if (s1.length() > s2.length())
    {
      // The overlap cannot be longer than s2, so only the last s2.length() chars of s1 are
      // searched.
      s1 = s1.substring(s1.length() - s2.length());
    }
    
    // A one-char s2 is handled separately because computeBackTrackTable writes index 1 and needs
    // at least two chars.
    if (s2.length() == 1)
    {
      if (s1.charAt(0) == s2.charAt(0))
      {
        return 1;
      }
      else
      {
        return 0;
      }
    }
    
    int[] backTrackTable = computeBackTrackTable(s2);

    // m is where the current match starts in s1, and i is how many chars of s2 match from there.
    // Since s1 is no longer than s2, the loop bound also keeps i inside s2. On exit m + i equals
    // s1.length(), so i is a match running to the end of s1. For example, xabc and abcd give 3.
    int m = 0;
    int i = 0;

    while (m + i < s1.length())
    {
      if (s2.charAt(i) == s1.charAt(m + i))
      {
        ++i;
        continue;
      }

      // At i = 0, table[0] is -1, so m moves on by one and i stays 0.
      m += i - backTrackTable[i];
      if (i > 0)
      {
        i = backTrackTable[i];
      }
    }

    return i;
  }

  
  /**
   * Builds the partial match table of the given string.
   *
   * @param s
   * @return a partial match table as an array.
   */
  private static int[] computeBackTrackTable(String s)
  {
    // table[k] is the length of the longest proper prefix of s that is also a suffix of its first
    // k chars, with -1 as a sentinel at 0. For abab the table is [-1, 0, 0, 1].
    int[] table = new int[s.length()];
    
    int cnd = 0;
    table[0] = -1;
    table[1] = 0;
    int pos = 2;

    while (pos < s.length())
    {
      if (s.charAt(pos - 1) == s.charAt(cnd))
      {
        table[pos] = cnd + 1;
        ++pos;
        ++cnd;
      }
      else if (cnd > 0)
      {
        cnd = table[cnd];
      }
      else
      {
        table[pos] = 0;
        ++pos;
      }
    }

    return table;
  }  
  
  /**
   * Joins all elements of the given array into a string, using the given 
   * toString function to convert an element into its string representation
   * and a comma plus space as delimiter.
   * 
   * @param <T> the data type of a single array element
   * @param array
   * @param toString
   * @return String
   */
  public static <T> String join(T[] array,
                                Function<T, String> toString)
  {
    return join(Arrays.asList(array), toString);
  }
  
  /**
   * Joins all elements of the given list into a string, using the given 
   * toString function to convert an element into its string representation
   * and a comma plus space as delimiter.
   * 
   * @param <T> the data type of a single list element
   * @param collection
   * @param toString
   * @return String
   */
  public static <T> String join(Collection<T> collection,
                                Function<T, String> toString)
  {
    return join(collection, toString, ", ");
  }
  
  /**
   * Joins all elements of the given array into a string, using the given 
   * toString function to convert an element into its string representation
   * and the given delimiter to concatenate the elements. Example:
   * <pre>
   * StringUtil.join(new Integer[]{1,2,3}, 
   *                 i->"a"+i.toString(), 
   *                 ">");
   * </pre>
   * would result in <code>"a1>a2>a3"</code>.
   * 
   * @param <T> the data type of a single array element
   * @param array the array to be joined
   * @param toString function to be applied on all elements
   * @param delimiter must not be <code>null</code>
   * @return String
   */
  public static <T> String join(T[] array,
                                Function<T, String> toString,
                                CharSequence delimiter)
  {
    return join(Arrays.asList(array), toString, delimiter);
  }

  
/**
   * Joins all elements of the given list into a string, using the given 
   * toString function to convert an element into its string representation
   * and the given delimiter to concatenate the elements. Example:
   * <pre>
   * StringUtil.join(Arrays.asList(1,2,3), 
   *                 i->"a"+i.toString(), 
   *                 ">");
   * </pre>
   * would result in <code>"a1>a2>a3"</code>.
   * 
   * @param <T> the data type of a single list element
   * @param collection the list to be joined
   * @param toString function to be applied on all elements
   * @param delimiter must not be <code>null</code>
   * @return String
   */
  public static <T> String join(Collection<T> collection,
                          Function<T, String> toString,
                          CharSequence delimiter)
  {
    // An empty collection gives an empty string, and a null delimiter throws.
    return collection.stream().map(toString).collect(Collectors.joining(delimiter));
  }

  /**
   * <p>Replaces all characters of the identifier that are neither alphabetic, digits nor
   * underscores by an underscore.
   * The resulting string is valid Java identifier string which may be used to create
   * i.e. a variable name.</p>
   * 
   * <p>If original <code>value</code> starts with digits, these leading digits are replaced
   * by a single underscore as java identifiers may not begin with a digit.
   * A <code>null</code> or empty <code>value</code> results in an underscore.</p>
   * 
   * @param value original string to convert
   * @return java identifier valid string value
   */
  public static String toJavaIdentifier(String value)
  {
    String string = (value == null) || value.isEmpty() ? "_": value;
    // \p{Alnum} covers ASCII letters and digits only, so other letters also become underscores.
    // Leading digits go after this step: 12-x gives __x, and 123 gives _.
    string = string.replaceAll("[^\\p{Alnum}_]", "_");
    string = string.replaceAll("^[0-9]+", "_");
    return string;
  }
}
