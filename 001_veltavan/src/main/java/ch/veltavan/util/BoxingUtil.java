/*
 * Maps the eight Java primitive type names ("int", "boolean" and so on) to wrapper classes, to
 * boxed values parsed from strings and to default values. getBoxedPrimitiveType, getWrapperClass,
 * isPrimitiveType and createDefaultInstance test the same names, compared exactly and with case,
 * and give null or false for any other name. unboxArrayMethodArguments turns wrapper-array
 * arguments into the primitive arrays that their parameter types expect. It uses
 * getArrayComponentTypes to list each array level and unboxArray to rebuild the nested arrays
 * recursively.
 */
package ch.veltavan.util;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

public class BoxingUtil
{
  private static final String BOOLEAN = "boolean"; //$NON-NLS-0$
  private static final String BYTE = "byte"; //$NON-NLS-0$
  private static final String CHAR = "char"; //$NON-NLS-0$
  private static final String DOUBLE = "double"; //$NON-NLS-0$
  private static final String FLOAT = "float"; //$NON-NLS-0$
  private static final String INT = "int"; //$NON-NLS-0$
  private static final String LONG = "long"; //$NON-NLS-0$
  private static final String SHORT = "short"; //$NON-NLS-0$

  /**
   * A null type or value, or an unknown type, gives null. Only "int" wraps a parse error in
   * BoxingException; the other numeric types let NumberFormatException escape. "boolean" never
   * fails: any text except "true", in any case, gives false.
   */
  public static Object getBoxedPrimitiveType(String type, String value)
          throws BoxingUtil.BoxingException
  {
    if ((type == null) || (value == null))
    {
      return null;
    }
    if (type.equals(FLOAT))
    {
      return Float.valueOf(value);
    }
    if (type.equals(BOOLEAN))
    {
      return Boolean.valueOf(value);
    }
    if (type.equals(INT))
    {
      try
      {
        return Integer.valueOf(value);
      }
      catch (Exception ex)
      {
        // With assertions enabled, this raises AssertionError before the BoxingException is
        // reached.
        assert (false) : Arrays.toString(new Object[] { "could not create wrapper", type, value });
        throw new BoxingUtil.BoxingException("Boxing exception. " + ex.getMessage());
      }
    }
    if (type.equals(BYTE))
    {
      return Byte.valueOf(value);
    }
    if (type.equals(CHAR))
    {
      // Takes the first character, so "xyz" gives 'x'; an empty value throws
      // ArrayIndexOutOfBoundsException.
      return Character.valueOf(value.toCharArray()[0]);
    }
    if (type.equals(SHORT))
    {
      return Short.valueOf(value);
    }
    if (type.equals(LONG))
    {
      return Long.valueOf(value);
    }
    if (type.equals(DOUBLE))
    {
      return Double.valueOf(value);
    }
    return null;
  }

  /**
   * Only the exact primitive names are accepted; "Integer" or "java.lang.Integer" give null.
   */
  public static Class<?> getWrapperClass(String type)
  {
    if (type == null) {
      return null;
    }
    if (type.equals(FLOAT))
    {
      return Float.class;
    }
    if (type.equals(BOOLEAN))
    {
      return Boolean.class;
    }
    if (type.equals(INT))
    {
      return Integer.class;
    }
    if (type.equals(BYTE))
    {
      return Byte.class;
    }
    if (type.equals(CHAR))
    {
      return Character.class;
    }
    if (type.equals(SHORT))
    {
      return Short.class;
    }
    if (type.equals(LONG))
    {
      return Long.class;
    }
    if (type.equals(DOUBLE))
    {
      return Double.class;
    }
    return null;
  }

  public static boolean isPrimitiveType(String name)
  {
    if (name == null) {
      return false;
    }
    if (name.length() == 0) {
      return false;
    }
    if (name.equals(FLOAT))
    {
      return true;
    }
    if (name.equals(BOOLEAN))
    {
      return true;
    }
    if (name.equals(INT))
    {
      return true;
    }
    if (name.equals(BYTE))
    {
      return true;
    }
    if (name.equals(CHAR))
    {
      return true;
    }
    if (name.equals(SHORT))
    {
      return true;
    }
    if (name.equals(LONG))
    {
      return true;
    }
    if (name.equals(DOUBLE))
    {
      return true;
    }
    return false;
  }

  public static Object createDefaultInstance(String type)
  {
    if (type == null) {
      return null;
    }
    if (type.equals(FLOAT))
    {
      return Float.valueOf(0.0F);
    }
    if (type.equals(BOOLEAN))
    {
      return Boolean.valueOf("false"); //$NON-NLS-0$
    }
    if (type.equals(INT))
    {
      return Integer.valueOf(0);
    }
    if (type.equals(BYTE))
    {
      return Byte.valueOf("0"); //$NON-NLS-0$
    }
    if (type.equals(CHAR))
    {
      // The default char is 'a', not '\0'.
      return Character.valueOf('a');
    }
    if (type.equals(SHORT))
    {
      return Short.valueOf((short) 0);
    }
    if (type.equals(LONG))
    {
      return Long.valueOf(0L);
    }
    if (type.equals(DOUBLE))
    {
      return Double.valueOf(0.0D);
    }
    return null;
  }
  
  /**
   * Example: for parameter int[][] and argument Integer[][], both give two levels ending in int
   * and Integer. Integer is the wrapper for "int", so the slot is replaced with an int[][].
   * Non-array parameters and mismatched arrays are left alone. The arguments array is changed in
   * place and also returned. A null argument at a primitive-array parameter throws
   * NullPointerException at getClass.
   */
  public static Object[] unboxArrayMethodArguments(Class<?>[] argumentTypes, Object[] arguments)
  {
    int pos = 0;
    for (Class<?> expArgumentType : argumentTypes)
    {
      if (expArgumentType.isArray())
      {
        Class<?>[] expComponentTypes = getArrayComponentTypes(expArgumentType);
        if (expComponentTypes[(expComponentTypes.length - 1)].isPrimitive())
        {
          Object argument = arguments[pos];
          Class<?> argumentType = argument.getClass();
          if (argumentType.isArray())
          {
            Class<?>[] componentTypes = getArrayComponentTypes(argumentType);
            if ((!componentTypes[(componentTypes.length - 1)].isPrimitive())
                    && (componentTypes.length == expComponentTypes.length)
                    && (componentTypes[(componentTypes.length - 1)].equals(getWrapperClass(expComponentTypes[(expComponentTypes.length - 1)].getName()))))
            {
              arguments[pos] = unboxArray(expComponentTypes, argument);
            }
          }
        }
      }
      pos++;
    }
    return arguments;
  }
  
  /**
   * Example: int[][] gives [int[], int]. A non-array class gives an empty array.
   */
  private static Class<?>[] getArrayComponentTypes(Class<?> arrayType)
  {
    List<Class<?>> componentTypes = new ArrayList<Class<?>>();
    while (arrayType.isArray())
    {
      arrayType = arrayType.getComponentType();
      componentTypes.add(arrayType);
    }
    return componentTypes.toArray(new Class[componentTypes.size()]);
  }
  
  /**
   * Element 0 is the component type of the array built at this level; the remaining types are
   * passed down for nested arrays. Example: [int[], int] with an Integer[][] builds an int[][]
   * whose rows each come from a recursive call with [int]. Array.set unwraps each Integer, so a
   * null element throws IllegalArgumentException.
   */
  private static Object unboxArray(Class<?>[] primitiveArrayComponentTypes, Object boxedArray)
  {
    int length = Array.getLength(boxedArray);
    Object unboxedArray = Array.newInstance(primitiveArrayComponentTypes[0], length);
    primitiveArrayComponentTypes = (Class[])ArrayUtils.remove(primitiveArrayComponentTypes, 0);
    for (int index = 0; index < length; index++)
    {
      Object value = Array.get(boxedArray, index);
      if (primitiveArrayComponentTypes.length > 0) {
        value = unboxArray((Class[])primitiveArrayComponentTypes.clone(), value);
      }
      Array.set(unboxedArray, index, value);
    }
    return unboxedArray;
  }

  /**
   * The unchecked-argument form thrown by getBoxedPrimitiveType for an unparsable "int" value.
   */
  public static class BoxingException extends IvyException
  {
    public BoxingException(String s)
    {
      super(s);
    }
    public BoxingException() {
      super("Boxing / Unboxing error."); //$NON-NLS-0$
    }
  }
}
