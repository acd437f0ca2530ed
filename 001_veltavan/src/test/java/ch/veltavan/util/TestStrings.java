/*
 * Tests the string helpers: literal quoting and escaping, case conversion, search-to-regex
 * conversion, identifier making, boolean parsing, simple type names and row encoding. It also
 * covers locale fallback in LocalizedString, IvyBundle's handling of missing keys and bundles, and
 * StringTagSplitter. Texts is the resource bundle the IvyBundle test loads by class name.
 */
package ch.veltavan.util;

import java.util.List;
import java.util.ListResourceBundle;
import java.util.Locale;
import java.util.MissingResourceException;

import org.junit.Assert;
import org.junit.Test;

public class TestStrings
{
  @Test
  public void stringUtilLiteralsQuotingAndSearch()
  {
    String literals = StringUtil.stringArray2LiteralSequence(new String[] {"a", "b\"c"});
    // A quote inside a value is written as two quotes, and the sequence is split back at the
    // commas.
    Assert.assertEquals("\"a\",\"b\"\"c\"", literals);
    Assert.assertArrayEquals(new String[] {"a", "b\"c"}, StringUtil.literalSequence2StringArray(literals));
    Assert.assertEquals("b\"c\\d", StringUtil.literal2String(StringUtil.string2Literal("b\"c\\d")));
    Assert.assertEquals("\"a b\"", StringUtil.quote("a b", false));
    // Each capital letter starts a new underscore-separated part, so "URL" becomes U_R_L.
    Assert.assertEquals("GET_U_R_L", StringUtil.camelCaseToUpperCase("getURL"));
    // '*' matches any run of characters and case is ignored, so "XYZive binary" matches.
    Assert.assertTrue(StringUtil.convertSearchStringToRegExPattern("x*ive").matcher("XYZive binary").matches());
    Assert.assertFalse(StringUtil.convertSearchStringToRegExPattern("xxive ").matcher("xxive binary").matches());
    // The CRLF pairs and the blank line between them collapse into one space.
    Assert.assertEquals("a b", StringUtil.toSingleLine("a\r\n\r\nb"));
    // Umlauts become their base letters, and '-' and the space are dropped, leaving "Aeuo_1".
    Assert.assertEquals("Aeuo_1", NameConverter.makeIdentifier("\u00c4e\u00fc-o _1"));
    Assert.assertTrue(BooleanUtil.isBooleanValue(" TRUE "));
    Assert.assertFalse(BooleanUtil.isBooleanValue("yes"));
    Assert.assertEquals("List<Customer>", TypeFormatUtil.getSimpleTypeName("java.util.List<com.acme.Customer>"));
    String row = HelperStringArray.row2String(new String[] {"a", "b\nc"});
    // The newline inside the second value is stored as U+007F, so each value keeps to one line of
    // the encoded row.
    Assert.assertEquals("1\n2\na\nb\u007fc\n", row);
    Assert.assertArrayEquals(new String[] {"a", "b\nc"}, HelperStringArray.string2Row(row));
  }

  @Test
  public void localizedStringAndBundle()
  {
    LocalizedString yes = new LocalizedString(new Locale[] {Locale.GERMAN, Locale.ENGLISH, Locale.FRENCH},
            new String[] {"Ja", "Yes", "Ja"});
    // Three locales are given, but only German and English are listed as available.
    Assert.assertArrayEquals(new Locale[] {Locale.GERMAN, Locale.ENGLISH}, yes.getAvailableLanguages());
    Assert.assertEquals("Yes", yes.toString(Locale.UK));
    // Italian has no entry, so the result falls back to "Ja".
    Assert.assertEquals("Ja", yes.toString(Locale.ITALIAN));

    IvyBundle bundle = new IvyBundle(Texts.class.getName(), Locale.ROOT);
    Assert.assertEquals("Hello", bundle.getString("hello"));
    // A missing key returns the key itself; getStringOrException throws instead.
    Assert.assertEquals("missing", bundle.getString("missing"));
    try
    {
      bundle.getStringOrException("missing");
      Assert.fail();
    }
    catch (MissingResourceException ex)
    {
      Assert.assertEquals("missing", ex.getKey());
    }
    // Even when the bundle does not exist, the key comes back as the text.
    Assert.assertEquals("unknown", new IvyBundle("no.such.Bundle", Locale.ROOT).getString("unknown"));
  }

  /**
   * A fixed bundle that IvyBundle finds through this class's name.
   */
  public static class Texts extends ListResourceBundle
  {
    @Override
    protected Object[][] getContents()
    {
      return new Object[][] {{"hello", "Hello"}};
    }
  }

  @Test
  public void tagSplitterWithEqualBeginAndEndTag()
  {
    // With the same begin and end tag, the second quote must close the tag instead of opening a
    // new one.
    Assert.assertEquals(List.of("a", "'b c'", "d"), new StringTagSplitter("'", "'").split("a'b c'd"));
    Assert.assertEquals(List.of("a", "[b]", "c"), new StringTagSplitter("[", "]").split("a[b]c"));
  }

  @Test
  public void simpleTypeNameOfNestedGenerics()
  {
    Assert.assertEquals("Map<String,Map<String,Integer>>",
            TypeFormatUtil.getSimpleTypeName("java.util.Map<java.lang.String,java.util.Map<java.lang.String,java.lang.Integer>>"));
  }

  @Test
  public void stringToRowWithTooFewLinesGivesNull()
  {
    // The text has fewer lines than a complete row needs, so no array is returned.
    Assert.assertNull(HelperStringArray.string2Row("1\n3\na\n"));
  }
}
