package ch.veltavan.util;

import org.apache.commons.lang3.ClassUtils;
import org.apache.commons.lang3.StringUtils;

public class ReflectionUtil {

  /**
   * load the class with given name.<br/>
   * if the class could not be found, we make some adjustments to the
   * name and try again. this is because the name proviced above may be
   * not be the qualified class name but only a 'programmatical' reference
   * to a class.
   * <ul>
   * <li>'.' . -> '$'</li>
   * </ul>
   *
   * @param canonicalName  the 'programnatical' name reference for a class
   * @param initialize
   * @return the given class or null if none was found
   */
  public static Class<?> classForCanonicalName(String canonicalName,
                                               boolean initialize,
                                               ClassLoader classLoader) {
    canonicalName = canonicalToInternalJavaArrayName(canonicalName);

    // Each failed attempt turns the last remaining '.' into '$', e.g. a.b.C.D tries a.b.C.D,
    // a.b.C$D, a.b$C$D and a$b$C$D, then returns null.
    while (true) {
      try {
        // Catching Throwable also covers linkage and initializer errors, which are treated as not
        // found.
        return Class.forName(canonicalName, initialize, classLoader);
      } catch (Throwable ex) {
        // nothing to do
      }

      int p = canonicalName.lastIndexOf('.');
      if (p == -1) {
        return null;
      } else {
        canonicalName = canonicalName.substring(0, p)+'$'+canonicalName.substring(p+1);
      }
    }
  }

  /**
   * load the class with given name assuming that the first name component
   * like 'some' in 'some.other.onther' denotes the most outer class and all
   * the additional name components are classes inside this class.<br/>
   * if the class could not be found, we make some adjustments to the
   * name and try again.
   *
   * @param canonicalName  the 'programnatical' name reference for a class
   * @param mostOuterClassNameHint
   * @param initialize
   * @return the given class or null if none was found
   */
  public static Class<?> classForCanonicalName(String canonicalName,
                                               String mostOuterClassNameHint,
                                               boolean initialize,
                                               ClassLoader classLoader) {
    if (StringUtils.isEmpty(mostOuterClassNameHint)) {
      return classForCanonicalName(canonicalName, initialize, classLoader);
    }

    if (!canonicalName.startsWith(mostOuterClassNameHint)) {
      return classForCanonicalName(canonicalName, initialize, classLoader);
    }

    // The name equals the hint, so the outer class itself is loaded directly.
    if (mostOuterClassNameHint.length() == canonicalName.length()) {
      return classForName(canonicalName, initialize, classLoader);
    }

    // The hint must end at a dot, so hint Outer does not claim OuterHelper.Inner.
    int p = canonicalName.indexOf('.', mostOuterClassNameHint.length());
    if (p != mostOuterClassNameHint.length()) {
      return classForCanonicalName(canonicalName, initialize, classLoader);
    }

    // Everything after the hint becomes nested class names, e.g. hint a.B with a.B.C.D loads
    // a.B$C$D; there is a single attempt and no fallback.
    canonicalName = canonicalName.substring(p);
    canonicalName = canonicalName.replace('.', '$');

    return classForName(mostOuterClassNameHint+canonicalName, initialize, classLoader);
  }

  public static Class<?> classForName(String className,
                                      boolean initialize,
                                      ClassLoader classLoader) {
    className = canonicalToInternalJavaArrayName(className);
    try {
      return Class.forName(className, initialize, classLoader);
    }
    catch(Throwable ex) {
      return null;
    }
  }

  private static String canonicalToInternalJavaArrayName(String name) {
    if (!name.endsWith("[]")) {
      return name;
    }

    StringBuilder nameBuf = new StringBuilder();
    while (name.endsWith("[]")) {
      name = name.substring(0, name.length()-2);
      nameBuf.append('[');
    }

    if (name.equals("int")) {
      nameBuf.append('I');
    }
    else if (name.equals("long")) {
      nameBuf.append('J');
    }
    else if (name.equals("short")) {
      nameBuf.append('S');
    }
    else if (name.equals("byte")) {
      nameBuf.append('B');
    }
    else if (name.equals("char")) {
      nameBuf.append('C');
    }
    else if (name.equals("double")) {
      nameBuf.append('D');
    }
    else if (name.equals("float")) {
      nameBuf.append('F');
    }
    else if (name.equals("boolean")) {
      nameBuf.append('Z');
    }
    else {
      nameBuf.append('L');
      nameBuf.append(name);
      nameBuf.append(';');
    }

    return nameBuf.toString();
  }


  public static String convertInternalJavaArrayNameToCanonical(String className) {
    if (!className.startsWith("[")) {
      return className;
    }

    int i = 1;
    while (className.startsWith("[", i)) {
      i++;
    }

    switch (className.charAt(i)) {
      case 'I': className = "int"; break;
      case 'J': className = "long"; break;
      case 'S': className = "short"; break;
      case 'B': className = "byte"; break;
      case 'C': className = "char"; break;
      case 'D': className = "double"; break;
      case 'F': className = "float"; break;
      case 'Z': className = "boolean"; break;
      // Drops the leading 'L' and trailing ';' around the element class name.
      case 'L': className = className.substring(i+1, className.length()-1); break;
    }

    for (int j=0; j<i; j++) {
      className = className+"[]";
    }

    return className;
  }

  /**
   * Creates the default value of a primitive or wrapper type (see
   * {@link BoxingUtil#createDefaultInstance(String)}), else an instance made by the no-arg
   * constructor.
   *
   * @throws IllegalArgumentException if the type has no accessible no-arg constructor or it fails
   */
  public static Object createDefaultInstance(Class<?> type) {
    Class<?> primitiveType = type.isPrimitive() ? type : ClassUtils.wrapperToPrimitive(type);
    if (primitiveType != null) {
      return BoxingUtil.createDefaultInstance(primitiveType.getName());
    }
    try {
      return type.getDeclaredConstructor().newInstance();
    }
    catch (ReflectiveOperationException ex) {
      throw new IllegalArgumentException("Cannot create a default instance of " + type.getName(), ex);
    }
  }

}
