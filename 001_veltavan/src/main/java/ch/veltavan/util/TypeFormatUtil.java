package ch.veltavan.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TypeFormatUtil 
{
  /**
   * Group 1 is the name after an optional dotted prefix, and group 3 is everything between the
   * first < and the last >.
   */
  private final static Pattern sTypePattern = Pattern.compile("(?:(?:\\w+\\.)+)?(\\w+)(\\<(.+)\\>)?");
  
  private TypeFormatUtil() {}  
  
  /**
   * Transforms a type name (e.g. com.acme.Customer) into a short, readable type name
   * (e.g. Customer). 
   * 
   * If the type is generic (e.g. java.util.List&lt;com.acme.Customer&gt;), 
   * the main type and the types of its arguments are transformed (e.g. List&lt;Customer&gt;).
   * 
   * @param type The type name to transform.
   * @return The shortened type name.
   */
  public static String getSimpleTypeName(String type) 
  {
    StringBuilder sb = new StringBuilder();
    Matcher matcher = sTypePattern.matcher(type);
    if(matcher.matches())
    {
      String mainPart = matcher.group(1);
      String genericPart = matcher.group(3);
      if (genericPart != null) 
      {
        // parse generic arguments
        sb.append(mainPart);
        sb.append('<');
        // Arguments are split on the commas outside nested brackets, and each one is shortened on
        // its own.
        int depth = 0;
        int start = 0;
        for (int pos = 0; pos <= genericPart.length(); pos++)
        {
          char ch = pos < genericPart.length() ? genericPart.charAt(pos) : ',';
          if (ch == '<')
            depth++;
          else if (ch == '>')
            depth--;
          else if (ch == ',' && depth == 0)
          {
            sb.append(getSimpleTypeName(genericPart.substring(start, pos)));
            sb.append(',');
            start = pos + 1;
          }
        }
        sb.setLength(sb.length()-1);
        sb.append('>');        
      }
      else
      {
        // type without generic arguments
        sb.append(mainPart);
      }      
      return sb.toString();
    } 
    // Input the pattern rejects, such as java.lang.String[], keeps the text after the last dot:
    // String[].
    return type.substring(type.lastIndexOf('.')+1);
  }

}
