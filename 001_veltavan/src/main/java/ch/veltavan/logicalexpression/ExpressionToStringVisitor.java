package ch.veltavan.logicalexpression;

/**
 * used to build a string with all filters
 */
public class ExpressionToStringVisitor extends ExpressionVisitorAdapter<String>
{
  private StringBuilder target;
  private String andSymbol;
  private String orSymbol;
  private String notSymbol;

  /**
   * Default constructor.
   * The <code>_target</code>-String will be filled during Visitor iteration
   *
   * @param _target (<code>StringBuilder)</code> that will be filled
   * @param _andSymbol(<code>String)</code> for AND relation
   * @param _orSymbol (<code>String)</code> for OR relation
   * @param _notSymbol (<code>String)</code> for NOT relation
   */
  public ExpressionToStringVisitor(StringBuilder _target, String _andSymbol, String _orSymbol, String _notSymbol)
  {
    target = _target;
    orSymbol = _orSymbol;
    andSymbol = _andSymbol;
    notSymbol = _notSymbol;
  }

  @Override
  public String visitComplexExpression(ComplexExpression expr, boolean isAnd)
  {
    // Every complex expression is wrapped in parentheses, so nesting survives in the text.
    target.append('(');
    super.visitComplexExpression(expr, isAnd);
    target.append(')');
    // Always returns null, because the output goes to the target.
    return null;
  }

  /**
   * method to handle the 'between'-condition
   *
   * @param isAnd judging weather the relation is an AND or more
   */
  @Override
  public void between(boolean isAnd)
  {
    // With "&&" this appends " && ".
    target.append(' ');
    target.append(isAnd ? andSymbol : orSymbol);
    target.append(' ');
  }

  @Override
  public String visitNot(Not not)
  {
    // The NOT symbol is followed by a space, e.g. "! " before the argument.
    target.append(notSymbol);
    target.append(' ');
    not.getArgument().acceptVisitor(this);
    return null;
  }

  @Override
  public String visitBinaryRelation(BinaryRelation relation)
  {
    // Writes "<first> <symbol> <second>" using the operator's symbol, e.g. " = " for EQUAL.
    visitTerm(relation.getFirstTerm());
    target.append(' ');
    target.append(relation.getOperator());
    target.append(' ');
    visitTerm(relation.getSecondTerm());
    return null;
  }

  @Override
  public String visitTerm(Term term)
  {
    // A null term throws NullPointerException here.
    target.append(term.toString());
    return null;
  }

  /** The target-String */
  @SuppressWarnings("javadoc")
  protected StringBuilder getTarget()
  {
    return target;
  }

}
