package ch.veltavan.util.javabean;

import ch.veltavan.util.ReflectionUtil;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.IdentityHashMap;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * Tool for determining field names of JavaBeans.
 */
public class JavaBeanUtil
{
   /**
    * Finds all fields of the bean and returns them as an sorted array of
    * Strings. Only properties which can be written and read are returned.
    * 
    * @param javaBeanClass The class of the bean to process.
    * @return A sorted string array which contains all field names of the bean.
    * @throws IntrospectionException
    */
   public static String[] getFields(Class<?> javaBeanClass) throws IntrospectionException
   {
      // The Introspector also reports properties such as "class" from Object.getClass(), which has
      // no setter, so the read/write filter below drops it.
      BeanInfo bi = Introspector.getBeanInfo(javaBeanClass);
      PropertyDescriptor pd[] = bi.getPropertyDescriptors();
      ArrayList<String> result = new ArrayList<String>(pd.length);
      for (int i = 0; i < pd.length; i++)
      {
         // use only properties which have an getter, setter and a name:
         if (pd[i].getName() != null
               && pd[i].getWriteMethod() != null
               && pd[i].getReadMethod() != null)
            result.add(pd[i].getName());
      }
      result.trimToSize();
      String[] fields = result.toArray(new String[0]);
      // Sorted by natural String order, which is case-sensitive: uppercase letters come before
      // lowercase.
      Arrays.sort(fields);
      return fields;
   }

   /**
    * Returns the field type for a given field name of the JavaBean class
    * <code>javaBeanClass</code>.
    * 
    * @param javaBeanClass JavaBean class to process.
    * @param fieldName Name of the field.
    * @return Type of the field.
    * @throws NullPointerException If <code>javaBeanClass</code> is null.
    * @throws IntrospectionException If the field could not be found in the JavaBeen class
    *         <code>javaBeanClass</code>.
    */
   public static Class<?> getFieldType(Class<?> javaBeanClass, String fieldName)
      throws IntrospectionException
   {
      if (javaBeanClass == null)
         throw new NullPointerException("Parameter javaBeanClass must not be null");
      if (StringUtils.isEmpty(fieldName))
         throw new IllegalArgumentException("Parameter fieldName must not be empty");
      return getBeanPropertyDescriptor(javaBeanClass, fieldName).getPropertyType();
   }

   /**
    * Returns the field value with name <code>fieldName</code> of the specified JavaBean
    * instance object <code>javaBeanObj</code> using Reflection.
    * 
    * @param javaBeanObj JavaBean instance object.
    * @param fieldName Name of the field.
    * @return Value of the field with name <code>fieldName</code> of the given JavaBean
    *         <code>javaBeanObj</code>.
    * @throws NullPointerException If <code>javaBeanObj</code> is null.
    * @throws IllegalArgumentException If <code>fieldName</code> is null or empty
    *         string.
    * @throws IntrospectionException If not possible to access the JavaBean via the Java
    *         Introspection API.
    */
   public static Object getFieldValue(Object javaBeanObj, String fieldName)
      throws IntrospectionException
   {
      if (javaBeanObj == null)
         throw new NullPointerException("Parameter javaBeanObj must not be null");
      if (StringUtils.isEmpty(fieldName))
         throw new IllegalArgumentException("Parameter fieldName must not be empty");
      // The lookup uses the runtime class of the object, not a declared type.
      PropertyDescriptor propertyDescriptor = getBeanPropertyDescriptor(javaBeanObj.getClass(), fieldName);
      Method method = propertyDescriptor.getReadMethod();
      try
      {
         // Any failure, including an exception thrown by the getter itself, is rethrown as
         // IntrospectionException with the original as its cause.
         return method.invoke(javaBeanObj);
      }
      catch (Exception ex)
      {
         IntrospectionException introspectionException = new IntrospectionException(
               "Could not read value of field '" + fieldName + "' in class '"
               + javaBeanObj.getClass() + "'.");
         introspectionException.initCause(ex);
         throw introspectionException;
      }
   }

   /**
    * Checks if a certain class is compliant with JavaBeans.
    * In fact only compliant to JavaBeanUtil for reading its property
    * properties.
    * 
    * @param clazz Class to check.
    * @return Returns true if the class fulfills the requirements for JavaBeans. 
    *           Returns false if it does not.
    */
   public static boolean isJavaBeanUtilCompliant(Class<?> clazz)
   {
      try {
    	  // Only checks that introspection succeeds. A class without any properties still passes.
    	  BeanInfo bi = Introspector.getBeanInfo(clazz);
          bi.getPropertyDescriptors();
      } catch (Exception ex) {
    	  return false;
      }
      return true;
   }
   
   /**
    * Sets a value to the field with name <code>fieldName</code> of
    * the specified JavaBean object <code>javaBeanObj</code> using Reflection.
    * 
    * @param javaBeanObj JavaBean object.
    * @param fieldName Name of the field.
    * @param value New value for the field.
    * @throws NullPointerException If <code>javaBeanObj</code> is null.
    * @throws IllegalArgumentException If <code>fieldName</code> is null or empty string.
    * @throws IntrospectionException If field does not exist or it is not possible to access the JavaBean via the Java Introspection API.
    */
   public static void setFieldValue(Object javaBeanObj, String fieldName, Object value)
        throws IntrospectionException
   {
      if (javaBeanObj == null)
         throw new NullPointerException("Parameter javaBeanObj must not be null");
      if (StringUtils.isEmpty(fieldName))
         throw new IllegalArgumentException("Parameter fieldName must not be empty");
      PropertyDescriptor propertyDescriptor = getBeanPropertyDescriptor(javaBeanObj.getClass(), fieldName);
      // Only properties that have both a getter and a setter get this far, so the write method
      // exists.
      Method method = propertyDescriptor.getWriteMethod();
      try
      {
         method.invoke(javaBeanObj, value);
      }
      catch (Exception ex)
      {
         IntrospectionException introspectionException = new IntrospectionException(
               "Could not write value to field '" + fieldName + "' in class '"
               + javaBeanObj.getClass() + "'.");
         introspectionException.initCause(ex);
         throw introspectionException;
      }
   }

   /**
    * Make a lookup in the <code>beanClass</code> for a field named
    * <code>fieldName</code>. <code>fieldName</code> may start with lower or
    * upper case letter. <code>fieldName</code> must not start with the prefix
    * "get" or "is".
    * 
    * @param beanClass A class of a JavaBean.
    * @param fieldName Name of the field to find.
    * @return A <code>PropertyDescriptor</code> to the field.
    * @throws IntrospectionException Found no field with name <code>fieldName</code>,
    *         or the field has no getter or setter.
    */
   private static PropertyDescriptor getBeanPropertyDescriptor(Class<?> beanClass, String fieldName)
      throws IntrospectionException
   {
      // fieldName must be non-empty, since charAt(0) would throw; public callers reject empty
      // names first. Only the first character is matched case-insensitively: "Name" and "name"
      // both find property "name", but "NAME" does not.
      String restString = fieldName.substring(1);
      char firstCharUpper = Character.toUpperCase(fieldName.charAt(0));
      char firstCharLower = Character.toLowerCase(fieldName.charAt(0));
      BeanInfo bi = Introspector.getBeanInfo(beanClass);
      PropertyDescriptor[] properties = bi.getPropertyDescriptors();
      if (properties != null)
      {
         for (int i = 0; i < properties.length; i++)
         {
            String name = properties[i].getName();
            char firstChar = name.charAt(0);
            if (((firstChar == firstCharLower) || (firstChar == firstCharUpper)) &&
                name.substring(1).equals(restString))
            {
               // The first name match ends the search. If it lacks a getter or setter, this throws
               // at once instead of looking further.
               if (properties[i].getWriteMethod() != null && 
                   properties[i].getReadMethod() != null)
               {
                  return properties[i];
               }
               throw new IntrospectionException("The field '" + fieldName + 
                     "' is not bean conform. Getter and setter must exist.");
            }
         }
      }
      IntrospectionException introspectionException;
      introspectionException = new IntrospectionException("Could not find field '" + fieldName +
                                                          "' in class '" + beanClass + "'.");
      throw introspectionException;
   }

   /**
    * Sets a value to the field with name <code>fieldName</code> of the
    * specified JavaBean object <code>javaBeanObj</code> recursively using
    * Reflection. If there is a <code>null</code> value in the hierarchy of the
    * <code>fieldName</code>, a default object is created for this
    * <code>null</code> value.
    * 
    * @param javaBean JavaBean object.
    * @param fieldName Name of the field to write. A hierarchy may be specified
    *        by using delimiters like in
    *        <code>ProcessData.contracts.personNumberList</code>.
    * @param value New value to write.
    * @throws NullPointerException If <code>javaBeanObj</code> is null.
    * @throws IntrospectionException If field does not exist or it is not possible to access the JavaBean via the Java Introspection API.
    */
   public static void setFieldValueRecursively(Object javaBean, String fieldName, Object value)
      throws IntrospectionException
   {
      // A null fieldName throws NullPointerException at indexOf. An empty segment such as in
      // "a..b" ends in IllegalArgumentException from getFieldValue.
      if (javaBean == null)
         throw new NullPointerException("Parameter javaBean must not be null");
      // Splits at the first dot only. For "a.b.c", property "a" is resolved and the call recurses
      // with "b.c".
      int indexOfPoint = fieldName.indexOf(".");
      if (indexOfPoint == -1)
      {
         // last field name in hierarchy:
         setFieldValue(javaBean, fieldName, value);
      }
      else
      {
         String firstPart = fieldName.substring(0, indexOfPoint);
         Object fieldValue = getFieldValue(javaBean, firstPart);
         // A null intermediate is replaced by a default instance of the declared property type. It
         // is written back before descending, so the object graph stays changed even if a deeper
         // set fails.
         if (fieldValue == null)
         {
            Class<?> fieldType = getFieldType(javaBean.getClass(), firstPart);
            fieldValue = ReflectionUtil.createDefaultInstance(fieldType);
            setFieldValue(javaBean, firstPart, fieldValue);
         }
         String secondPart = fieldName.substring(indexOfPoint+1);
         setFieldValueRecursively(fieldValue, secondPart, value);
      }
   }
   
   /**
    * Returns if <code>c</code> is a JavaBean or not.
    * The method is quite slow, every field get looked up.
    * By definition, String is not a JavaBean
    * 
    * @param c Class to check.
    * @return Returns true forJavaBeans, false not 
    * 
    */
   public static boolean isJavaBean(Class<?> c)
   {
      try
      {
         // Calendar and date types count as plain values, so dumpBean prints them with toString()
         // instead of expanding their properties.
         if (c.equals(Calendar.class)) // we prefer Calendar object therefor. no JavaBean
            return false;
         if (c.equals(GregorianCalendar.class)) // we prefer Calendar object therefor. no JavaBean
            return false;
         if (c.equals(Date.class)) // we prefer Date object therefor. no JavaBean
            return false;
         if (c.equals(java.sql.Date.class)) // we prefer Date object therefor. no JavaBean
            return false;
         // A class with no readable and writable property is not treated as a bean.
         if (isJavaBeanUtilCompliant(c) && getFields(c) != null && getFields(c).length > 0)
         {
            return true;
         }
      }
      catch(Exception ex)
      {
         // Any introspection failure means "not a bean".
         return false;
      }
      return false;
   }
   
   /**
    * Returns if <code>className</code> is a JavaBean or not.
    * the classloader <code>cl</code> is used for loading <code>className</code> file.
    * 
    * @param className Classname to check.
    * @param cl ClassLoader load class fom
    * @return Returns true forJavaBeans, false not 
    * 
    * @see JavaBeanUtil#isJavaBean(Class)
    */
   public static boolean isJavaBean(String className, ClassLoader cl)
   {
      Class<?> c;
      try
      {
         // Loads the class without initializing it, so its static initializers do not run during
         // the check.
         c = Class.forName(className, false, cl);
         return JavaBeanUtil.isJavaBean(c);
      }
      catch (Exception ex)
      {
    	  // Class.forName(...) can fails
      }
      return false;

   }
   
   /**
    * Returns a string representation of a JavaBeanObject.
    * @param javaBean the object to dump
    * @return a dump represenation of the passed field value
    * @throws IntrospectionException
    */
   public static String dumpBean(Object javaBean) throws IntrospectionException
   {
      return dumpBean(javaBean, 1, Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>()));
   }
   
   /**
    * Calls dumpBean(..) recursively
    * each field is indented by recursionDepth spaces
    * @param recursionDepth 
    * @param parents the beans being dumped around this one; one of them is not dumped again
    */
   private static String dumpBean(Object javaBean, int recursionDepth, Set<Object> parents) throws IntrospectionException
   {
      // Output format: each property line starts with depth spaces, then the name. A plain value
      // follows as " : value\n", null as " null \n". For a bean with age=5 at depth 1, the result
      // is " age : 5\n".
      if (javaBean == null)
      {
         return " null \n";
      }
      
      if (!isJavaBean(javaBean.getClass()))
      {
         return  new StringBuilder(" : ").append(javaBean.toString()).append("\n").toString();
      }
      if (!parents.add(javaBean))
      {
         return " <back reference> \n";
      }
      
      StringBuilder dump = new StringBuilder("");
      for (String oneField : getFields(javaBean.getClass()))
      {
         for (int i=0; i<recursionDepth; i++)
            dump.append(' ');
         dump.append(oneField);
         Class<?> fieldType = JavaBeanUtil.getFieldType(javaBean.getClass(), oneField);
         // The declared property type decides the line break, but the runtime value decides how
         // the value itself is printed. A bean-typed property holding null prints its name, a
         // newline, then " null \n".
         if (isJavaBean(fieldType))
            dump.append('\n');
         dump.append(dumpBean(JavaBeanUtil.getFieldValue(javaBean, oneField), recursionDepth + 1, parents));
      }
      parents.remove(javaBean);
      return dump.toString();
   }

}
