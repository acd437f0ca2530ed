/*
 * Exercises regex-based format checkers and how their check, test, findErrorPosition and
 * getValidationMessage agree on the same input. A plain FormatChecker covers results, error
 * positions and messages. ForbiddenNamesFormatChecker splits a value by a separator and compares
 * each part with a forbidden list. ProcessPathFormatChecker validates slash-separated process
 * paths in full mode and in namespace mode.
 */
package ch.veltavan.checking;

import ch.veltavan.ivy.checking.ProcessPathFormatChecker;

import org.junit.Assert;
import org.junit.Test;

public class TestFormatChecks
{
  @Test
  public void checkersMessagesAndErrorPositions()
  {
    FormatChecker identifier = new FormatChecker("Identifier", "[a-z][a-z0-9]*");
    Assert.assertEquals("abc1", identifier.check("abc1"));
    // findErrorPosition is zero-based, but the message below reports a one-based position: the '-'
    // in "ab-c" sits at index 2 and is reported as position 3.
    Assert.assertEquals(2, identifier.findErrorPosition("ab-c"));
    Assert.assertEquals(-1, identifier.findErrorPosition("abc"));
    Assert.assertEquals("Invalid character '-' at position 3 in 'ab-c'.", identifier.getValidationMessage("ab-c").toString());
    Assert.assertEquals("Empty/null value is not allowed.", identifier.getValidationMessage("").toString());
    Assert.assertTrue(identifier.getValidationMessage("abc").isOk());
    try
    {
      identifier.check("1a");
      Assert.fail();
    }
    catch (InvalidFormatException ex)
    {
      Assert.assertEquals("<1a> didn't match format: <Identifier>", ex.getMessage());
      Assert.assertEquals("1a", ex.getInvalidObject());
    }
    // A null value gives false from test rather than an exception.
    Assert.assertFalse(identifier.test(null));

    ForbiddenNamesFormatChecker names = new ForbiddenNamesFormatChecker("Names", "[a-z,]+", ",", new String[] {"con", "nul"});
    Assert.assertTrue(names.test("a,b"));
    // "a,con" matches the regex, but it is split on "," and the part "con" is in the forbidden
    // list, so the whole value fails.
    Assert.assertFalse(names.test("a,con"));
    Assert.assertEquals("Empty/null value is not allowed.", names.getValidationMessage(null).toString());
    FormatCheckMessage message = names.getValidationMessage("a,con");
    Assert.assertTrue(message.isError());
    Assert.assertEquals("The entered name \"a,con\" is forbidden for this input", message.toString());
  }

  @Test
  public void processPaths()
  {
    ProcessPathFormatChecker full = new ProcessPathFormatChecker(false);
    ProcessPathFormatChecker namespace = new ProcessPathFormatChecker(true);
    Assert.assertTrue(full.test("Business Processes/Orders/Create_Order-2"));
    Assert.assertTrue(full.test("Create"));
    Assert.assertFalse(full.test("Orders/Business Processes"));
    Assert.assertFalse(full.test("/Orders/Create"));
    Assert.assertFalse(full.test("Orders//Create"));
    Assert.assertFalse(full.test(""));
    // In namespace mode an empty path is accepted, whereas full mode rejects it.
    Assert.assertTrue(namespace.test(""));
    Assert.assertTrue(namespace.test("Start Processes/Sub"));
    Assert.assertFalse(namespace.test("Sub group/x"));
  }
}
