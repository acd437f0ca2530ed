package ch.veltavan.logicalexpression;

/**
 * Default generator implementation for the hierarchical boolean expression tree to XML.
 * @see BooleanExpression
 * @param <NODE> the type of the xml nodes produced
 */
public abstract class ExpressionToXmlVisitor<NODE> extends ExpressionVisitorAdapter<NODE>
{
  private String andTag;
  private String orTag;
  private String notTag;

  /**
   * Default constructor.
   * @param _and tag name for the AND relation filter list
   * @param _or tag name for the OR relation filter list
   * @param _not tag name for the NOT relation
   */
  public ExpressionToXmlVisitor(String _and, String _or, String _not)
  {
    orTag = _or;
    andTag = _and;
    notTag = _not;
  }

  /**
   * Creates a new node with given <code>nodeName</code>
   * @param nodeName the name of the node
   * @return the created node
   */
  protected abstract NODE createNode(String nodeName);

  /**
   * Adds the child to the parent.
   * @param parent the parent node
   * @param child the child node
   */
  protected abstract void addNode(NODE parent, NODE child);

  @Override
  public NODE visitComplexExpression(ComplexExpression expr, boolean isAnd)
  {
    // Children are attached in argument order. Each child is built by visiting its subexpression
    // recursively.
    NODE xml = createNode(isAnd ? andTag : orTag);
    for (BooleanExpression bExpr : expr.getMyArguments())
    {
      addNode(xml, bExpr.acceptVisitor(this));
    }
    return xml;
  }

  @Override
  public NODE visitNot(Not not)
  {
    // A NOT node always gets exactly one child, the visited argument.
    NODE xml = createNode(notTag);
    addNode(xml, not.getArgument().acceptVisitor(this));
    return xml;
  }

}
