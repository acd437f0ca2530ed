/*
 * Round-trips properties through the string-based helpers: PropertiesUtil, CleanProperties with
 * its sorted output, NestedProperties with a nested set inside one key, and PropertyStringAdapter.
 * It also checks the equality and text forms of PropertyValue and PropertyDesc and MapBuilder. The
 * second test makes sure characters outside ASCII survive loading from a string.
 */
package ch.veltavan.util;

import java.util.Properties;

import org.junit.Assert;
import org.junit.Test;

public class TestProperties
{
  @Test
  public void propertiesToAndFromStrings()
  {
    Properties props = PropertiesUtil.createProperties("b=2\na=1");
    Assert.assertEquals("1", props.getProperty("a"));
    // A null Properties object gives an empty string, not an exception.
    Assert.assertEquals("", PropertiesUtil.toString(null));

    CleanProperties clean = new CleanProperties("z=26\nempty=\nb=2\na=1");
    clean.set("m", "13");
    // Keys come out sorted. The key with an empty value is left out, and get returns null for it.
    Assert.assertEquals("a=1\nb=2\nm=13\nz=26", clean.getRawProperties());
    Assert.assertNull(clean.get("empty"));

    NestedProperties outer = new NestedProperties();
    NestedProperties inner = new NestedProperties("x=1");
    inner.setProperty("y", "2");
    outer.setNestedProperties("inner", inner);
    outer.setProperty("plain", "p");
    // The nested set is written into the outer string and must be parsed back from it.
    NestedProperties reread = new NestedProperties(outer.toString());
    Assert.assertEquals("2", reread.getNestedProperties("inner").getProperty("y"));
    Assert.assertEquals("p", reread.getProperty("plain"));
    // A plain value set on a key that held a nested set replaces it.
    outer.setProperty("inner", "flat");
    Assert.assertEquals("flat", outer.getProperty("inner"));

    PropertyStringAdapter adapter = new PropertyStringAdapter("k=v");
    adapter.setProperty("n", "m");
    // Equality is by content, so an adapter rebuilt from its own string equals the original.
    Assert.assertEquals(adapter, new PropertyStringAdapter(adapter.getPropertyString()));

    // A true flag is shown as "(R)" between the name and the value.
    Assert.assertEquals("amount (R) = 5", new PropertyValue<>("amount", 5, true).toString());
    // Equality ignores the third argument, so the two descriptions differ only in text and are
    // still equal.
    Assert.assertEquals(new PropertyDesc("a", false, "one"), new PropertyDesc("a", false, "two"));
    Assert.assertNotEquals(new PropertyValue<>("a", 1, false), new PropertyValue<>("a", 2, false));
    // An entry with a null value is still counted.
    Assert.assertEquals(2, new MapBuilder().add("a", 1).add("b", null).getMap().size());
  }

  @Test
  public void nonAsciiValuesSurviveLoading()
  {
    Assert.assertEquals("Z\u00fcrich \u20ac", new CleanProperties("city=Z\u00fcrich \u20ac").get("city"));
    Assert.assertEquals("Z\u00fcrich \u20ac", new NestedProperties("city=Z\u00fcrich \u20ac").getProperty("city"));
    Assert.assertEquals("Z\u00fcrich \u20ac", new PropertyStringAdapter("city=Z\u00fcrich \u20ac").getProperty("city"));
  }
}
