/*
 * Unit tests for the reflection, boxing, JavaBean and exception helpers, each asserting exact
 * results. The first test resolves classes from canonical and array names and converts between
 * primitives and wrappers. It then fills a two-level bean through dotted property paths and dumps
 * it after a cycle has been added. The second test covers default instances for primitive,
 * wrapper, concrete and interface types. The third builds a two-level exception chain and checks
 * how messages, causes and error ids are read from it.
 */
package ch.veltavan.util.javabean;

import ch.veltavan.util.BoxingUtil;
import ch.veltavan.util.ExceptionUtil;
import ch.veltavan.util.ObjectCreationFailedException;
import ch.veltavan.util.ReflectionUtil;

import java.lang.reflect.InvocationTargetException;
import java.util.AbstractMap;
import java.util.Map;

import org.junit.Assert;
import org.junit.Test;

public class TestReflectionAndBeans
{
  @Test
  public void beansReflectionAndBoxing() throws Exception
  {
    // The canonical name writes the nested class with a dot, yet the result must be the nested
    // Map.Entry class.
    Assert.assertEquals(Map.Entry.class, ReflectionUtil.classForCanonicalName("java.util.Map.Entry", false, getClass().getClassLoader()));
    Assert.assertEquals(AbstractMap.SimpleEntry.class, ReflectionUtil.classForCanonicalName("java.util.AbstractMap.SimpleEntry",
            "java.util.Abstract", false, getClass().getClassLoader()));
    // The class loader is null here, and the source-style notation "int[][]" must still resolve to
    // the two-dimensional primitive array class.
    Assert.assertEquals(int[][].class, ReflectionUtil.classForName("int[][]", false, null));
    // "[Ljava.lang.String;" is the name the JVM reports for a String array; the expected canonical
    // form is the one used in source code.
    Assert.assertEquals("java.lang.String[]", ReflectionUtil.convertInternalJavaArrayNameToCanonical("[Ljava.lang.String;"));
    Assert.assertEquals(Integer.valueOf(7), BoxingUtil.getBoxedPrimitiveType("int", "7"));
    Assert.assertEquals(Long.class, BoxingUtil.getWrapperClass("long"));
    // The Integer[] argument must become an int[] because the matching parameter type is int[];
    // the test checks the first converted argument.
    Assert.assertArrayEquals(new int[] {1, 2}, (int[]) BoxingUtil.unboxArrayMethodArguments(
            new Class<?>[] {int[].class}, new Object[] {new Integer[] {1, 2}})[0]);

    Person person = new Person();
    // Only address and age have getter and setter pairs, so exactly these two names are expected,
    // in this order.
    Assert.assertArrayEquals(new String[] {"address", "age"}, JavaBeanUtil.getFields(Person.class));
    // person.address is still null here, so setting street has to supply an Address first; the
    // later getFieldValue assertion on the address depends on that.
    JavaBeanUtil.setFieldValueRecursively(person, "address.street", "Main");
    JavaBeanUtil.setFieldValueRecursively(person, "address.number", 5);
    JavaBeanUtil.setFieldValue(person, "age", 40);
    Assert.assertEquals("Main", JavaBeanUtil.getFieldValue(person.getAddress(), "street"));
    // This creates the cycle person → address → resident → person that the dump has to cut off.
    person.getAddress().setResident(person);
    // The expected dump indents one space per level and writes scalars as "name : value". It lists
    // Address properties as number, resident, street, which is alphabetical and not declaration
    // order. The resident property, which leads back to person, is shown as "<back reference>"
    // instead of being expanded again.
    Assert.assertEquals(" address\n  number : 5\n  resident\n <back reference> \n  street : Main\n age : 40\n", JavaBeanUtil.dumpBean(person));
    Assert.assertTrue(JavaBeanUtil.isJavaBean(Person.class.getName(), getClass().getClassLoader()));
    Assert.assertFalse(JavaBeanUtil.isJavaBean(String.class));
  }

  @Test
  public void defaultInstancesForNullIntermediates() throws Exception
  {
    // Primitive and wrapper types are expected to give their zero value, and false for boolean.
    Assert.assertEquals(Integer.valueOf(0), ReflectionUtil.createDefaultInstance(int.class));
    Assert.assertEquals(Double.valueOf(0), ReflectionUtil.createDefaultInstance(Double.class));
    Assert.assertEquals(Boolean.FALSE, ReflectionUtil.createDefaultInstance(boolean.class));
    // Address has only the implicit no-argument constructor, so a fresh instance is expected.
    Assert.assertTrue(ReflectionUtil.createDefaultInstance(Address.class) instanceof Address);
    try
    {
      // An interface cannot be instantiated, so an IllegalArgumentException naming the type is
      // required.
      ReflectionUtil.createDefaultInstance(Runnable.class);
      Assert.fail();
    }
    catch (IllegalArgumentException ex)
    {
      Assert.assertTrue(ex.getMessage().contains("java.lang.Runnable"));
    }
  }

  @Test
  public void exceptionMessagesAndCauses()
  {
    Exception inner = new IllegalStateException("inner");
    ObjectCreationFailedException outer = new ObjectCreationFailedException("outer", inner);
    // The outer message and the cause message are expected to be joined by ":\n".
    Assert.assertEquals("outer:\ninner", ExceptionUtil.getAllMessages(outer));
    // The expected list starts with the root cause, then the outer exception, and ends with the
    // given text. Every entry after the first is prefixed by a newline and a tab.
    Assert.assertEquals("IllegalStateException: inner\n\tObjectCreationFailedException: outer\n\tmsg",
            ExceptionUtil.createMessageList("msg", outer));
    Assert.assertSame(inner, ExceptionUtil.getRootCause(outer));
    // The search for RuntimeException is expected to give inner, an IllegalStateException, as the
    // result.
    Assert.assertSame(inner, ExceptionUtil.getCause(outer, RuntimeException.class));
    // The target wrapped by an InvocationTargetException must come back unwrapped.
    Assert.assertSame(inner, ExceptionUtil.getInnerThrowable(new InvocationTargetException(inner)));
    // ObjectCreationFailedException carries its own id, and that id is expected to be returned
    // unchanged.
    Assert.assertEquals(outer.getId(), ExceptionUtil.getOrGenerateErrorId(outer));
    // A plain exception has no id, so each call is expected to generate a new, different one.
    Assert.assertNotEquals(ExceptionUtil.getOrGenerateErrorId(inner), ExceptionUtil.getOrGenerateErrorId(inner));
    Assert.assertEquals("a:\ninner", ExceptionUtil.appendCauseMessage("a", inner));
  }

  /**
   * Bean with a nested bean property, address, and a primitive property, age.
   */
  public static class Person
  {
    private Address address;
    private int age;

    public Address getAddress()
    {
      return address;
    }

    public void setAddress(Address address)
    {
      this.address = address;
    }

    public int getAge()
    {
      return age;
    }

    public void setAge(int age)
    {
      this.age = age;
    }
  }

  /**
   * The resident property lets an address point back to its Person, which is how the tests build a
   * cycle.
   */
  public static class Address
  {
    private String street;
    private Integer number;
    private Person resident;

    public String getStreet()
    {
      return street;
    }

    public void setStreet(String street)
    {
      this.street = street;
    }

    public Integer getNumber()
    {
      return number;
    }

    public void setNumber(Integer number)
    {
      this.number = number;
    }

    public Person getResident()
    {
      return resident;
    }

    public void setResident(Person resident)
    {
      this.resident = resident;
    }
  }
}
