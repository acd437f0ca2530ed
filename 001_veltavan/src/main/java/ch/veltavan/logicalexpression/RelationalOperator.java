package ch.veltavan.logicalexpression;

import ch.veltavan.api.PublicAPI;

/**
 * All relations
 * we may use within a {@link BinaryRelation}.
 */
@PublicAPI
public enum RelationalOperator
{

  /** "=" */
  @PublicAPI
  EQUAL("="),

  /** "&lt;" */
  @PublicAPI
  SMALLER("<"),

  /** "&gt;" */
  @PublicAPI
  LARGER(">"),

  /** "&lt;=" */
  @PublicAPI
  EQUAL_OR_SMALLER("<="),

  /** "&gt;=" */
  @PublicAPI
  EQUAL_OR_LARGER(">="),

  /** "&lt;&gt;" */
  @PublicAPI
  UNEQUAL("<>"),

  /** "LIKE" compares strings case sensitive */
  @PublicAPI
  LIKE("LIKE"),

  /** "~LIKE" compares strings case insensitive */
  @PublicAPI
  LIKE_IGNORE_CASE("~LIKE"),

  /** "NOT LIKE" */
  @PublicAPI
  NOT_LIKE("NOT LIKE"),

  /** "~NOT LIKE": compares strings case insensitive */
  @PublicAPI
  NOT_LIKE_IGNORE_CASE("~NOT LIKE"),

  /** "IS" is used to check for NULL values */
  @PublicAPI
  IS("IS"),

  /** "IS NOT" is used to check for NULL values */
  @PublicAPI
  IS_NOT("IS NOT"),

  /** "~=" compares strings case insensitive */
  @PublicAPI
  EQUAL_IGNORE_CASE("~="),

  /** "~&lt;&gt;" compares strings case insensitive */
  @PublicAPI
  UNEQUAL_IGNORE_CASE("~<>"),

  /** "IN" to grasp list constants */
  @PublicAPI
  IN("IN"),

  /** "NOT IN" to grasp list constants */
  @PublicAPI
  NOT_IN("NOT IN");

  /**
   * Symbols differ even when case is ignored, so valueForSymbol matches at most one constant.
   */
  private final String symbol;

  private RelationalOperator(String symbol)
  {
    this.symbol = symbol;
  }

  /**
   * Translates a binary relation into a human readable symbol.
   * @return the matching symbol
   */
  @Override
  public String toString()
  {
    // ExpressionToStringVisitor writes this symbol between the operands.
    return symbol;
  }

  /**
   * looks for a value based on the given symbol
   *
   * @param symbol to identify the actual relation
   * @return the value
   */
  public static RelationalOperator valueForSymbol(String symbol)
  {
    for (RelationalOperator op : values())
    {
      // Matching ignores case, e.g. "like" gives LIKE and "~not like" gives NOT_LIKE_IGNORE_CASE.
      if (op.symbol.equalsIgnoreCase(symbol))
      {
        return op;
      }
    }

    // Unknown and null symbols end here, e.g. with "null is an illegal value".
    throw new IllegalArgumentException(symbol + " is an illegal value");
  }

}
