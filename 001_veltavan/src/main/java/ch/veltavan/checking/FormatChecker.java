package ch.veltavan.checking;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base class for any format check implementation.
 * This class is used to check a string against fixed format.
 * 
 * <p>Implementation ... can be done with matching any
 * regular expression pattern
 * using {@link #test(String)} or {@link #check(String)} methods.</p>
 * 
 * <p>Further when a check did not fulfill the given format an exception or error message will be raised. 
 * See {@link #test(String)}, {@link #check(String)} and {@link #getValidationMessage(String)}</p>
 */
public class FormatChecker
{
	/** The name of the format.*/
  private final String fFormatName;
	/** May be null for customized checkers which override {@link #testInternal(String)}.*/
  private final Pattern fFormat;
  /** Message prototype which will be used to generate any validation message.*/
  private final FormatCheckMessage fMessagePrototype;
  /** A string representation of this {@link FormatChecker} instance.*/
  private String fStringRep;
	
  /**
   * Creates a checker with the given format name without format verification.
   * This checker will be used as super class of a customized checker.
   * 
   * @param formatName name of format
   */
  protected FormatChecker(String formatName)
  {
  	// The cast selects the Pattern constructor. With a null format the default testInternal
  	// throws, and test reports false unless a subclass overrides it.
  	this(formatName, (Pattern)null);
  }
  
  /**
   * Creates a checker with the given format name and regular expression format definition.
   * <p>The format will be converted into a {@link Pattern}.</p>
   * @param formatName name of format
   * @param regEx regular expression to match positive
   */
  public FormatChecker(String formatName, String regEx)
  {
    // Pattern.compile throws here, at construction, if regEx is not a valid expression.
    this(formatName, Pattern.compile(regEx), null);
  }

  /**
   * Creates a checker with the given format name and regular expression format definition.
   * <p>The format will be converted into a {@link Pattern}.</p>
   * @param formatName name of format
   * @param regEx regular expression to match positive
   * @param messagePrototype this message prototype will be cloned to create a validation message of input   
   */
  public FormatChecker(String formatName, String regEx, FormatCheckMessage messagePrototype)
  {
    this(formatName, Pattern.compile(regEx), messagePrototype);
  }

  /**
   * Creates a checker with the given format name and regular expression format definition.
   * @param formatName name of format
   * @param format pattern of positive check expression
   */
  public FormatChecker(String formatName, Pattern format)
  {
    this(formatName, format, null);
  }
    
  /**
   * Creates a checker with the given format name and regular expression format definition.
   * <p>If given format is {@code null} the default {@link #testInternal(String)} fails,
   * so a customized checker has to override it.</p>
   * 
   * @param formatName name of format
   * @param format pattern of positive check expression
   * @param messagePrototype this message prototype will be cloned to create a validation message of input
   */
  public FormatChecker(String formatName, Pattern format, FormatCheckMessage messagePrototype)
  {
  	  fFormatName = formatName;
  	  fFormat = format;
  	  fMessagePrototype = messagePrototype;
  	  
  	  // The description is fixed at construction, e.g. "Checks <Name> with RegEx <[a-z]+>".
  	  fStringRep = "Checks <"+formatName+"> with ";
  	  fStringRep += (format == null ? "<custom check>" : "RegEx <" + format.pattern() + ">");
  }

  /**
   * Tests the given input for their correlation with this input format.
   * Any exception which may occur will be ignored and considered as a fail.
   *
   * @param input input to be tested
   * @return {@code true} if input has OK format, else {@code false}
   */
  public final boolean test(String input)
  {
    try
    {
      // Any exception counts as a failed test, including a null input reaching the matcher, so
      // callers always get a boolean.
      return testInternal(input);
    }
    catch (Exception ex)
    {
      /**
       * Checks must not throw any exception else the whole algorithm
       * cannot be applied well.
       */
      return false;
    }
  }

  /**
   * Code to be implemented by inherited classes.
   * This method can contain customized checks but not expected to throw any exception.
   * If so the whole format verification will not work properly.
   * 
   * @param input input to be tested
   * @return {@code true} if input has OK format, else {@code false}
   */
  protected boolean testInternal(String input)
  {
    // matches() requires the whole input to match, not just a part of it.
    return fFormat.matcher(input).matches();
  }
  
  /**
   * Find last correct input character considering the input as string array.
   * @param input value to be checked
   * @return position of found error, 0 if given String is invalid as
   *         a first character, -1 if given input is valid
   */
  public final int findErrorPosition(String input)
  {
    return findErrorPositionInternal(input);
  }

  /**
   * Code to be implemented by inherited classes.<br>
   * This base implementation does following steps
   * <ul>
   * <li>check position -1 to get a positive test without error position</li>
   * <li>test input reduces by last character down to first character</li>
   * <li>return index of last (position based) characters which makes a correct input</li>
   * </ul>
   *
   * @param input any test value of this format
   * @return position of found error, 0 if given String is invalid as
   *         a first character, -1 if given input is valid
   */
  protected int findErrorPositionInternal(String input)
  {
    // Valid input has no error position.
    if (test(input))
    {
      return -1;
    }

    // Tries ever shorter prefixes. The first one that passes gives the index of the first
    // offending character, e.g. pattern [a-z]* with "ab1c": "ab1" fails, "ab" passes, so 2 is
    // returned. Each step runs a full test, so the cost grows with the square of the length. Null
    // input throws here.
    int pos = input.length() - 1;
    String testStr;
    for ( ; pos >= 0; pos--)
    {
      testStr = input.substring(0, pos); // get shorter input
      if (test(testStr))
      {
        return pos;
      }
    }

    // No prefix passed, not even the empty one, so the first character is blamed.
    return 0;
  }

  /**
   * Gets a validation message for the given input.
   * This message provides a description about if input matches the required
   * pattern and which character is not allowed.
   *
   * @param input input to be validated
   * @return generated message
   */
  public final FormatCheckMessage getValidationMessage(String input)
  {
    return getValidationMessageInternal(input);  	  
  }

  /**
   * Code to be implemented by inherited classes.
   * This implementation creates a specific check message or the default one.
   * 
   * @param input
   * @return generated message
   */
  protected FormatCheckMessage getValidationMessageInternal(String input)
  {
    // Without a prototype a plain message is used. Otherwise the clone keeps the prototype's
    // subclass, e.g. ForbiddenNamesFormatCheckMessage.
    if (fMessagePrototype == null)
    {
      FormatCheckMessage msg = new FormatCheckMessage();
      msg.setChecker(this);
      msg.setInput(input);
      return msg;
    }
    FormatCheckMessage msg = (FormatCheckMessage)fMessagePrototype.clone();
    // The checker must be set before the input, because setInput generates the message with it.
    msg.setChecker(this);
    msg.setInput(input);
    return msg;  	  
  }
  
  /**
   * Checks the given input if it follows specified format.
   * @param input input to be tested
   * @return input tested
   * @exception InvalidFormatException
   */
  public final String check(String input) throws InvalidFormatException
  {
    if (test(input))
    {
      return input;
    }
    // The input is returned on success so check can be used inline. The exception carries the
    // input and the format name.
    throw new InvalidFormatException(input, fFormatName);
  }

  /**
   * Checks the given input if it follows specified format.
   * <p>Throws any runtime exception if input does not follow format.
   * @param input input to be tested
   */
  public final void checkAndThrow(String input)
  {
    if (!test(input))
    {
      throw new IllegalArgumentException(fFormatName+" '"+input+"' must match pattern "+fFormat); 
    }
  }
  
  /**
   * @return the format name
   */
  public final String getFormatName()
  {
    return fFormatName;
  }

  /**
   * @return the format regular expression
   */
  public final String getPattern()
  {
    return (fFormat == null ? null : fFormat.pattern());
  }
  
  /**
   * Provides a regular expression matcher for the defined format pattern.
   * @see #getPattern()
   * @return matcher or null if no format pattern is defined.
   */
  public final Matcher getMatcher(String input)
  {
    // Null for custom checkers, so callers must test for null before use.
    return (fFormat == null ? null : fFormat.matcher(input));
  }
 
  /**
   * Static method to test a string with any {@link Pattern}.
   * 
   * @param input input string to be tested
   * @param format string to be correlated with input
   * @return result of test, {@code false} if input is {@code null}
   * @exception NullPointerException format is {@code null}
   */
  public static final boolean test(String input, Pattern format)
    throws NullPointerException
  {
    // A null format is a caller error and throws, whereas a null input simply does not match.
    if (format == null)
    {
      throw new NullPointerException("Format is null");
    }

    if (input == null)
    {
      return false;
    }

    Matcher m = format.matcher(input);
    return m.matches();
  }

  /**
   * Static method to check a string with any {@link Pattern}.
   * 
   * @param input input string to be tested
   * @param format string to be correlated with input
   * @param formatName the format name
   * @return input string which has passed through the format. Will never be {@code null}.
   * @exception NullPointerException format is {@code null}
   * @exception InvalidFormatException input is {@code null} or does not match the format
   */
  public static final String check(String input, Pattern format, String formatName)
          throws InvalidFormatException, NullPointerException
  {
    if (test(input, format))
    {
      return input;
    }
    
    throw new InvalidFormatException(input, formatName);
  }

  /**
   * A string representation of this {@link FormatChecker} instance.
   */
  @Override
  public String toString()
  {
    return fStringRep;
  }
}
