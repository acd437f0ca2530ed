/*
 * Builds a boolean expression tree of relations over Field terms. It checks the text form, a
 * visitor that turns the tree into nested lists, adding to a clone, equality of And/Not by their
 * arguments, and lookup of operators by symbol.
 */
package ch.veltavan.logicalexpression;

import java.util.ArrayList;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;

public class TestExpressions
{
  /** A caller's term: a field name. */
  static class Field extends Term
  {
    private final String name;

    Field(String name)
    {
      this.name = name;
    }

    @Override
    public <R> R acceptVisitor(ITermVisitor<R> termVisitor)
    {
      return null;
    }

    @Override
    public String toString()
    {
      return name;
    }
  }

  private static BooleanExpression expression()
  {
    // This is the builder form of the relation; the next two lines use the constructor with an
    // explicit operator.
    BinaryRelation nameIsA = BinaryRelation.equal().first(new Field("name")).second(new Field("'a'")).toBinaryRelation();
    BinaryRelation ageInList = new BinaryRelation(new Field("age"), RelationalOperator.IN,
            new ListConstant<>(List.of(new Field("1"), new Field("2"))));
    BinaryRelation notNull = new BinaryRelation(new Field("city"), RelationalOperator.IS_NOT, new Field("NULL"));
    // The Or is rendered in parentheses, and Not prefixes its relation with "! ", which gives the
    // string asserted below.
    return new And(new Or(nameIsA, ageInList), new Not(notNull));
  }

  @Test
  public void expressionsToTextAndXml()
  {
    Assert.assertEquals("((name = 'a' || age IN (1, 2)) && ! city IS NOT NULL)", expression().toString());

    // createNode starts a list with the node name and addNode appends a child list.
    // visitBinaryRelation returns a leaf holding only the operator name, which yields [and, [or,
    // [EQUAL], [IN]], [not, [IS_NOT]]].
    ExpressionToXmlVisitor<List<Object>> xml = new ExpressionToXmlVisitor<>("and", "or", "not")
    {
      @Override
      protected List<Object> createNode(String nodeName)
      {
        List<Object> node = new ArrayList<>();
        node.add(nodeName);
        return node;
      }

      @Override
      protected void addNode(List<Object> parent, List<Object> child)
      {
        parent.add(child);
      }

      @Override
      public List<Object> visitBinaryRelation(BinaryRelation relation)
      {
        return createNode(relation.getOperator().name());
      }
    };
    Assert.assertEquals("[and, [or, [EQUAL], [IN]], [not, [IS_NOT]]]", expression().acceptVisitor(xml).toString());

    And copy = (And) expression().clone();
    // Appending a fourth node to the cloned And raises its argument count to three, while a
    // freshly built expression still has two.
    copy.add(new Not(copy.getLastArgument()));
    Assert.assertEquals(3, copy.getMyArguments().size());
    Assert.assertEquals(2, ((And) expression()).getMyArguments().size());
  }

  @Test
  public void negationsCompareByArgument()
  {
    Field name = new Field("name");
    BinaryRelation a = new BinaryRelation(name, RelationalOperator.IS, new Field("NULL"));
    BinaryRelation b = new BinaryRelation(name, RelationalOperator.LIKE, new Field("'x%'"));
    And first = new And(a, new Not(b));
    Assert.assertEquals(first, new And(a, new Not(b)));
    Assert.assertEquals(first.hashCode(), new And(a, new Not(b)).hashCode());
    // The only difference here is the argument inside Not (a instead of b), and that difference
    // alone makes the Ands unequal.
    Assert.assertNotEquals(first, new And(a, new Not(a)));
  }

  @Test
  public void operatorForSymbol()
  {
    // Symbols include word forms such as "~not like". An unknown symbol throws
    // IllegalArgumentException with "<symbol> is an illegal value".
    Assert.assertEquals(RelationalOperator.NOT_LIKE_IGNORE_CASE, RelationalOperator.valueForSymbol("~not like"));
    Assert.assertEquals(RelationalOperator.UNEQUAL, RelationalOperator.valueForSymbol("<>"));
    try
    {
      RelationalOperator.valueForSymbol("==");
      Assert.fail();
    }
    catch (IllegalArgumentException ex)
    {
      Assert.assertEquals("== is an illegal value", ex.getMessage());
    }
  }
}
