package ch.veltavan.checking;

import java.text.MessageFormat;

import org.apache.commons.lang3.StringUtils;

/**
 * Validation message for input field values which have to match a certain format.
 * This class is used from within a {@link FormatChecker}.
 * 
 * @see FormatChecker
 * @see FormatChecker#getValidationMessage(String)
 */
public class FormatCheckMessage implements Cloneable
{
  /** Any invalid value message format. */
  private final static MessageFormat INVALID_VALUE_FORMAT =
          new MessageFormat("Invalid character ''{0}'' at position {1} in ''{2}''.");

  /** The input value of the checked field.*/
  private String fInput;
  /** The format checker which generated this validation message.*/
  private FormatChecker fChecker;
  /** The validation message string.*/
  private String fMessage;
  /** The error index: -1 means OK else the error position.*/
  private int fErrorPos;

  
  public void setChecker(FormatChecker checker)
  {
    fChecker = checker;
  }
  
  /**
   * Setting the input regenerates the message at once, so setChecker must be called first because
   * generateMessage uses the checker.
   */
  public void setInput(String input)
  {
    fInput = input;
    generateMessage();
  }

  /**
   * @return {@code true} if message represents an error
   */
  public boolean isError()
  {
    return !isOk();    	
  }

  /**
   * @return {@code true} if message represents a valid input, else {@code false}
   */
  public boolean isOk()
  {
    // A negative position means OK. A fresh instance has position 0 and reports an error until
    // setInput has run.
    if (fErrorPos < 0)
    {
      return true;
    }
    return false;    	
  }
  
  /**
   * Code to be implemented by inherited classes.
   * This implementation does the default generation (used in general from base checkers).
   */
  protected void generateMessage()
  {
    if (fChecker.test(fInput))
    {
      //format check is ok
      fErrorPos = -1;
      fMessage = "";
    }
    else
    {
      // Null and empty input get position 0 directly, since findErrorPosition fails on null and
      // charAt fails on an empty string.
      if (StringUtils.isEmpty(fInput))
      {
        //empty string is not allowed for any input
        fErrorPos = 0;
        fMessage = "Empty/null value is not allowed.";
      }
      else
      {
        // The full input failed, so the base search returns an index below the length. The message
        // shows it 1-based, e.g. index 2 in "ab1" reads as position 3.
        fErrorPos = fChecker.findErrorPosition(fInput);
        fMessage = INVALID_VALUE_FORMAT.format(new Object[]{ fInput.charAt(fErrorPos), fErrorPos + 1, fInput });
      }
    }
  }

  @Override
  public Object clone()
  {
    try
    {
      // Shallow copy: the clone shares checker and input until setChecker and setInput replace
      // them.
      return super.clone();
    }
    catch (CloneNotSupportedException ex)
    {
      //cannot happen since its clone supported!
      throw new RuntimeException(ex);
    }
  }

  @Override
  public String toString()
  {
    return fMessage;
  }
  
  /**
   * @return the checker which created this message.
   */
  protected FormatChecker getChecker()
  {
    return fChecker;
  }
  
  /**
   * Sets a new validation message
   * @param message the new message
   */
  protected void setMessage(String message)
  {
    fMessage = message;
  }

  /**
   * @return the input value for which this message was generated
   */
  protected String getInput()
  {
    return fInput;
  }
}
