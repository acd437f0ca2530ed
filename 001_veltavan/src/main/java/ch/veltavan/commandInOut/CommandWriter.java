package ch.veltavan.commandInOut;

/**
 * Holds details on how to write a command line file
 */
public class CommandWriter
{
  /**
   * Each would make the scanner misread an unquoted token: whitespace splits it, a quote or
   * bracket throws, and a leading # reads as a keyword. Here # anywhere triggers quoting.
   */
  private static final char[] BAD_CHARACTERS = new char[] { ' ', '\t', '\r', '\n', CommandScanner.STRING_DELIMITER, CommandFileConstants.START_COMMENT,
          CommandFileConstants.STOP_COMMENT, CommandFileConstants.KEYWORD_SIGN };

  /**
   * Check the given string, if it contains one of the specified characters
   *
   * @param checkString
   *          to check
   * @param badCharacters
   *          array of characters wich indicates a prohibited character
   * @return true if the string contains one of the characters in badCharacter
   *         otherwise false
   */
  private static boolean stringContains(String checkString, char[] badCharacters)
  {
    for (int i = 0; i < badCharacters.length; i++)
    {
      if (checkString.indexOf(badCharacters[i]) != -1) { return true; }
    }
    return false;
  }

  /**
   * If string is empty or contains one of the {@link BAD_CHARACTERS} it is
   * surrounded with {@link STRING_DELIMITER}
   *
   * @param checkString
   *          the string wich should be able to insert into a command stream
   * @param beginDelimiter
   *          {@link true} if a delimiter is to be inserted at start of string
   * @param endDemiliter
   *          {@link true} if a delimiter is to be inserted at end of string
   * @return A {@link String} which is compatible with the command file
   */
  public static String encodeStringToken(String checkString, boolean beginDelimiter, boolean endDemiliter)
  {
    // The extra 5 is only a capacity hint; the builder grows as needed.
    StringBuilder output = new StringBuilder(checkString.length() + 5);

    // Empty strings are quoted too, so "" is written as '' and still reads back as an argument.
    if (stringContains(checkString, BAD_CHARACTERS) || (checkString.length() <= 0))
    {
      if (beginDelimiter)
      {
        output.append(CommandFileConstants.STRING_DELIMITER);
      }

      // Embedded delimiters are doubled, e.g. it's becomes 'it''s'. The scanner expects whitespace
      // after the closing delimiter.
      if (checkString.indexOf(CommandFileConstants.STRING_DELIMITER) != -1)
      {
        for (int i = 0; i < checkString.length(); i++)
        {
          char token = checkString.charAt(i);
          if (token == CommandFileConstants.STRING_DELIMITER)
          {
            output.append(CommandFileConstants.STRING_DELIMITER);
            output.append(CommandFileConstants.STRING_DELIMITER);
          }
          else
          {
            output.append(token);
          }
        }
      }
      else
      {
        output.append(checkString);
      }

      if (endDemiliter)
      {
        output.append(CommandFileConstants.STRING_DELIMITER);
      }
    }
    else
    {
      // Strings without special characters are written unchanged, e.g. abc stays abc.
      output.append(checkString);
    }

    return output.toString();
  }

}
