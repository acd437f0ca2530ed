package ch.veltavan.commandInOut;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * A plain instance of this class can be used to extract a specified sequence of tokens from a char buffer
 */
public class CommandScanner
{
  private static final char CR = '\r';
  private static final char LF = '\n';
  static final char STRING_DELIMITER = CommandFileConstants.STRING_DELIMITER;
  private static final int BUFFER_LENGTH = 24 * 1024;
  /**
   * Always holds the lookahead character; a space here means end of input.
   */
  private char currChar = ' ';
  private Reader reader;
  private int lineNo = 1;
  private char[] charBuf;
  private int charBufIdx;
  private int charBufMax;
  private StringBuilder strBuf = new StringBuilder();
  private String lineSeparator;

  /**
   * Creates a new instance of CommandScanner, which uses a UTF-8 encoding to read the stream
   * @param aStream
   */
  public CommandScanner(InputStream aStream) throws IOException
  {
    try
    {
      this.reader = new InputStreamReader(aStream, "UTF-8");
    }
    catch (UnsupportedEncodingException ex)
    {
      // Falls back to the platform default charset.
      this.reader = new InputStreamReader(aStream);
    }
    charBuf = new char[BUFFER_LENGTH];
    try
    {
      long streamLenth = aStream.available();
      // The buffer is capped at 24K chars and shrunk to available() when that is smaller and
      // positive, e.g. 100 bytes available gives 100 chars. Refills still read the rest.
      charBuf = new char[ streamLenth > BUFFER_LENGTH || streamLenth <= 0 ? BUFFER_LENGTH : (int) streamLenth];
    }
    catch (IOException ex)
    {
      charBuf = new char[BUFFER_LENGTH];
    }
    // Primes currChar with the first non-whitespace character.
    readChar();
  }

  /**
   * Creates a new instance of CommandScanner which reads from the stream using a given {@link Reader}.
   *
   * @param aReader
   * @throws IOException
   */
  public CommandScanner(Reader aReader) throws IOException
  {
    this.reader = aReader;
    charBuf = new char[BUFFER_LENGTH];
    readChar();
  }

  /**
   * Returns <code>true</code> if this scanner has another token in its input.
   * @return <code>true</code> if this scanner has another token in its input, *
   *      <code>false</code> otherwise
   */
  public boolean hasMoreTokens()
  {
    // After readChar, currChar is whitespace only at end of input.
    return isWhitespace() ? false : true;
  }

  /**
   * Returns line number.
   */
  public int getLineNumber()
  {
    return lineNo;
  }

  /**
   * Returns the next {@link CommandToken}, including comments.
   * @return the next {@link CommandToken}
   * @throws {@link CommandException} if no more tokens
   * @throws IOException If an I/O error occurs
   */
  public CommandToken getNextToken() throws CommandException, IOException
  {
    return getNextToken(true);
  }

  /**
   * Returns the next {@link CommandToken}, with optional comment handling.
   * @param returnComments <code>true</code> if comments are to be returned,<code>false</code> skip comments
   * @return <code>null</code> for comments if returnComments is false
   * @throws {@link CommandException} if no more tokens
   * @throws IOException If an I/O error occurs
   */
  public CommandToken getNextToken(boolean returnComments) throws CommandException, IOException
  {
    try
      {
        switch (currChar)
        {
          case CommandFileConstants.KEYWORD_SIGN:
            return readKeywordToken();

          case CommandFileConstants.STRING_DELIMITER:
            return readComplexStringToken();

          case CommandFileConstants.START_COMMENT:
            if (returnComments)
            {
              return readComment();
            }
            else
            {
              skipComment();
              return null;
            }

          // readChar never stops on whitespace before end of input, so whitespace here means the
          // input is exhausted.
          case CR:
          case LF:
          case '\t':
          case ' ':
            throw new CommandException("No more tokens");

          default:
            return readSimpleStringToken();
        }
    }
    finally

    {
      // Runs even when a token fails, moving past the character that ended the token to the next
      // non-whitespace one.
      readChar();
    }
  }

  /**
   * Reads the next non-whitespace char and sets it as 'currChar'
   * @throws IOException
   */
  private void readChar() throws IOException
  {
    try
    {
      // Each raw read may overwrite currChar; at end of input getRawChar sets it to a space.
      while (getRawChar())
      {
        if (!isWhitespace()) break;
      }
    }
    catch (EOFException ex)
    {
      currChar = ' ';
    }
  }

  private boolean getRawChar() throws IOException
  {
    if (charBufIdx >= charBufMax)
    {
      charBufIdx = 0;
      charBufMax = reader.read(charBuf, 0, charBuf.length);
      if (charBufMax == -1)
      {
        // EOF
        currChar = ' ';
        return false;
      }
    }

    currChar = charBuf[charBufIdx];
    if (currChar == LF)
    {
      // EOL char found
      if (lineSeparator == null && charBufIdx > 0)
      {
        // Check previous char to see if it is a CR -> CRLF line separator
        char previous = charBuf[charBufIdx-1];
        if (CR == previous)
        {
          lineSeparator = new String(new byte[] {CR, LF});
        }
        else
        {
          lineSeparator = new String(new byte[] {LF});
        }
      }
      // Lines are counted by LF; a lone CR does not advance the count.
      lineNo++;
    }
    charBufIdx++;
    return true;
  }

  /**
   * Reads a keyword token, which consists of letters and digits following the keyword sign
   */
  private CommandToken readKeywordToken() throws IOException, CommandException
  {
    strBuf.setLength(0);
    try
    {
      while (getRawChar())
      {
        if (isLetterOrDigit(currChar))
        {
          strBuf.append(currChar);
        }
        else break;
      }
    }
    catch (EOFException e)
    {
      currChar = ' ';
    }
    // A keyword needs at least one ASCII letter or digit and must end at whitespace or end of
    // input, e.g. "#" or "#cmd[" throws.
    if (strBuf.length() <= 0 || !isWhitespace())
    {
      throwException();
    }

    return new CommandToken(strBuf.toString(), CommandToken.Type.KEYWORD);
  }

  /**
   * Reads a simple token, which is terminated by a whitespace character or opening comment
   *
   * @return a new token with type {@link ARGUMENT} with the value of this token
   */
  private CommandToken readSimpleStringToken() throws IOException, CommandException
  {
    strBuf.setLength(0);
    try
    {
      while (true)
      {
        // A bracket or quote stops the token but then fails the check below, so a plain token must
        // end at whitespace, e.g. "abc[x]" throws.
        if (isWhitespace() || (currChar == CommandFileConstants.START_COMMENT) ||
            (currChar == CommandFileConstants.STOP_COMMENT) || (currChar == STRING_DELIMITER))
        {
          break;
        }
        else
        {
          strBuf.append(currChar);
        }
        if (!getRawChar())
        {
          break; // EOF -> return
        }
      }
    }
    catch (EOFException e)
    {
      currChar = ' ';
    }
    if (!isWhitespace())
    {
      throwException();
    }

    return new CommandToken(strBuf.toString(), CommandToken.Type.ARGUMENT);
  }

  /**
   * Reads a comment considering nested comments
   *
   * @return a new token with type {@link COMMENT} with the value of this token
   */
  private CommandToken readComment() throws IOException, CommandException
  {
    strBuf.setLength(0);

    int commentLevel = 1;
    boolean inString = false;
    // Unquoted brackets nest, e.g. "[a [b] c]" is one comment "a [b] c"; brackets between quotes
    // are ignored.
    while (commentLevel > 0)
    {
      if (!getRawChar())
      {
        throw new CommandException(CommandFileConstants.START_COMMENT + " not closed");
      }
      strBuf.append(currChar);
      switch (currChar)
      {
        case CommandFileConstants.STRING_DELIMITER:
          inString = !inString;
          break;
        case CommandFileConstants.START_COMMENT:
          if (!inString) commentLevel++;
          break;
        case CommandFileConstants.STOP_COMMENT:
          if (!inString) commentLevel--;
          break;
      }
    }
    // currChar is left on the closing bracket; getNextToken then moves past it. No whitespace is
    // required after a comment.
    strBuf.setLength(strBuf.length() - 1); // remove trailing STOP_COMMENT

    return new CommandToken(strBuf.toString(), CommandToken.Type.COMMENT);
  }

  /**
   * skips a comment considering nested comments
   */
  private void skipComment() throws IOException, CommandException
  {
    int commentLevel = 1;
    boolean inString = false;
    while (commentLevel > 0)
    {
      if (!getRawChar())
      {
        throw new CommandException(CommandFileConstants.START_COMMENT + " not closed");
      }
      switch (currChar)
      {
        case CommandFileConstants.STRING_DELIMITER:
          inString = !inString;
          break;
        case CommandFileConstants.START_COMMENT:
          if (!inString) commentLevel++;
          break;
        case CommandFileConstants.STOP_COMMENT:
          if (!inString) commentLevel--;
          break;
      }
    }
  }

  /**
   * Reads a complex String token, which is a token which is quoted with STRING_DELIMITER characters and may
   * contain escaped string delimiters.
   *
   * @return a new token with type {@link ARGUMENT} with the value of this token
   */
  private CommandToken readComplexStringToken() throws IOException, CommandException
  {
    strBuf.setLength(0);
    while (true)
    {
      if (!getRawChar())
      {
        throw new CommandException(STRING_DELIMITER + " not closed");
      }
      if (currChar == STRING_DELIMITER)
      {
        // The character after a quote decides: a second quote is a literal quote, whitespace ends
        // the token, anything else throws. E.g. 'it''s' reads as it's. At end of input currChar
        // becomes a space, so a closing quote there is accepted.
        getRawChar();
        if (currChar == STRING_DELIMITER)
        {
          strBuf.append(STRING_DELIMITER);
          continue;
        }
        else if (isWhitespace())
        { // => String is properly delimited
          return new CommandToken(strBuf.toString(), CommandToken.Type.ARGUMENT);
        }
        else
        {
          throwException();
        }
      }
      strBuf.append(currChar);
    }
  }

  private void throwException() throws CommandException
  {
    throw new CommandException(
            "Unexpected character: '" + currChar +
            "' (" + ((int) currChar) + ")");
  }

  private boolean isWhitespace()
  {
    return Character.isWhitespace(currChar);
  }

  /**
   * Determines if the specified character is a letter or digit.
   *
   * @param ch
   *          the character to be tested.
   * @return <code>true</code> if the character is a letter or digit; <code>false</code> otherwise.
   */
  public static boolean isLetterOrDigit(char ch)
  {
    // Letters are limited to ASCII, but Character.isDigit also accepts non-ASCII digits.
    if (('a' <= ch && ch <= 'z') || ('A' <= ch && ch <= 'Z') || Character.isDigit(ch))
    {
      return true;
    }
    return false;
  }

  /**
   * Parse next command
   * @param resultArguments filled with the arguments preceding the command keyword
   * @return the command keyword, or <code>null</code> if there are no more tokens
   * @throws IOException
   * @throws CommandException
   */
  public String scanNextCommand(List<String> resultArguments) throws IOException, CommandException
  {
    // Arguments come before their keyword; the keyword closes the command. Arguments left over
    // without a keyword throw.
    while (hasMoreTokens())
    {
      // Null here is a skipped comment.
      CommandToken token = getNextToken(false);
      if (token== null || token.isComment())
      {
        continue;
      }
      if (token.isKeyword())
      {
        // Interned, so equal keywords are the same String instance.
        return token.getValue().intern();
      }
      else
      {
        resultArguments.add(token.getValue());
      }
    }
    if (resultArguments.isEmpty())
    {
      return null;
    }
    throw new IOException("Keyword expected");
  }

  /**
   * Returns null if no line feed has been read yet
   *
   * @return the detected line separator
   */
  public String getLineSeparator()
  {
    // Stays null until a line feed has been detected.
    return lineSeparator;
  }
}
