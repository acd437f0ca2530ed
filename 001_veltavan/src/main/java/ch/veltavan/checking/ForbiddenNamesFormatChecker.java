package ch.veltavan.checking;

import java.util.StringTokenizer;

/**
 * This {@link FormatChecker} extension allows to define a list of forbidden names
 * which should be invalid when entered as user input. 
 * 
 * <p>A {@link ForbiddenNamesFormatChecker} has following test logic: OK if input
 * is valid AND no forbidden name is found.</p>
 * 
 * @see FormatChecker
 * @see ForbiddenNamesFormatCheckMessage
 */
public class ForbiddenNamesFormatChecker extends FormatChecker
{
  /** The list of not allowed names which should result as invalid input. */
  private final String[] fNotAllowedNames;
  /** The token String which separates single names within the input. */
  private final String fSeparatorToken;
  
  /**
   * Creates an {@link ForbiddenNamesFormatChecker}.
   * @param name name of format
   * @param regEx regular expression to match positive
   * @param notAllowedNames list of not allowed names
   */
  public ForbiddenNamesFormatChecker(String name, String regEx,
          String... notAllowedNames)
  {
    // Without a separator token the whole input is compared against the forbidden names.
    this(name, regEx, null, notAllowedNames);
  }

  /**
   * Creates an {@link ForbiddenNamesFormatChecker}.
   * @param name name of format
   * @param regEx regular expression to match positive
   * @param separatorToken the token string which divides single names within the user input
   * @param notAllowedNames list of not allowed names
   */
  public ForbiddenNamesFormatChecker(String name, String regEx, String separatorToken,
          String... notAllowedNames)
  {
    // Each checker gets its own message prototype, which is cloned for every validation message.
    super(name, regEx, new ForbiddenNamesFormatCheckMessage());
    fNotAllowedNames = notAllowedNames;
    fSeparatorToken = separatorToken;
  }

  @Override
  protected boolean testInternal(String input)
  {
    // The regular expression must pass first, so the name check only sees input the pattern
    // accepts.
    if (!(super.testInternal(input)))
    {
      return false;
    }
    
    return !isForbiddenNameMatch(input);
  }
  
  /**
   * @return the list of forbidden names
   */
  public String[] getNotAllowedNames()
  {
    return fNotAllowedNames;
  }
  
  /**
   * Checks given input whether one of forbidden names match input.
   * 
   * @return {@code true} if given input match a forbidden names, else {@code false}
   */
  protected boolean isForbiddenNameMatch(String input)
  {
    StringTokenizer tokenizer = null;
    // With a separator each token is compared separately, e.g. separator "," and forbidden "con"
    // rejects "a,con,b". StringTokenizer treats every character of the separator as a delimiter
    // and skips empty tokens. The comparison is case-sensitive.
    if (fSeparatorToken != null)
    {
      //check tokenized single names --------------------
      tokenizer = new StringTokenizer(input, fSeparatorToken);
      while (tokenizer.hasMoreTokens()) 
      {
        String token = tokenizer.nextToken();
        for (String name : fNotAllowedNames) 
        {
          if (token.equals(name))
          {
            return true;
          }          
        }
      }
    }
    else
    {
      //check whole input string --------------------
      for (String name : fNotAllowedNames) 
      {
        if (input.equals(name))
        {
          return true;
        }          
      }
    }
    return false;
  }
}
