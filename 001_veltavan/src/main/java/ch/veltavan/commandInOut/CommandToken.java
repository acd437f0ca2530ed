package ch.veltavan.commandInOut;

/**
 * CommandToken objects are any objects of a String. Token Instances cannot be modified.
 */
public class CommandToken
{
  /**
   * ARGUMENT covers both plain and quoted strings; the token does not record which.
   */
  public enum Type
  {
    ARGUMENT,
    KEYWORD,
    COMMENT
  }
  /**
   * Never reassigned after construction. The constructor is package-private, so tokens are created
   * only inside this package.
   */
  private String value;
  private Type type;

  /**
   * Constructor for CommandToken
   *
   * @param _value
   *          String within
   * @param _type
   *          type of the token
   */
  CommandToken(String _value, Type _type)
  {
    value = _value;
    type = _type;
  }

  /**
   * @return true if token is type 'KEYWORD'
   */
  public boolean isKeyword()
  {
    if (type == Type.KEYWORD)
    {
      return true;
    }
    return false;
  }

  /**
   * @return true if token is type 'ARGUMENT'
   */
  public boolean isArgument()
  {
    if (type == Type.ARGUMENT)
    {
      return true;
    }
    return false;
  }

  /**
   * @return true if token is a comment
   */
  public boolean isComment()
  {
    if (type == Type.COMMENT)
    {
      return true;
    }
    return false;
  }

  /**
   * Returns String value of this CommandToken
   *
   * @return String value of token
   */
  public String getValue()
  {
    return value;
  }

  /**
   * Compares the specified object with this CommandToken.
   *
   * @param anotherToken
   *          the Object to compare to this.
   * @return true if both CommandToken have same String to value and same type.
   */
  @Override
  public boolean equals(Object anotherToken)
  {
    // Equal only for the exact same class with equal value and type, so a subclass instance is
    // never equal.
    if (anotherToken != null && this.getClass() == anotherToken.getClass())
    {
      if (!this.value.equals(((CommandToken) anotherToken).value) || this.type != ((CommandToken) anotherToken).type)
      {
        return false;
      }
      else
      {
        return true;
      }
    }
    else
    {
      return false;
    }
  }

  /**
   * Returns the hash code of this CommandToken
   */
  @Override
  public int hashCode()
  {
    return this.type.hashCode() ^ value.hashCode();
  }

  /**
   * Returns String value of this CommandToken with info.
   *
   * @return String value of token with info
   */
  @Override
  public String toString()
  {
    return "CommandToken(" + type + ": " + value + ")";
  }
}
