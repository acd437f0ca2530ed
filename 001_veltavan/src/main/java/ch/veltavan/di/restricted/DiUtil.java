package ch.veltavan.di.restricted;

import javax.inject.Singleton;

/**
 * Utility class for DI tasks
 */
public class DiUtil
{
  /**
   * @param clazz
   * @return <code>true</code> if the class is annotated with {@link Singleton} or Guice's own
   *         Singleton
   */
  public static boolean hasSingletonAnnotation(Class<?> clazz)
  {
    // Only annotations present on the class itself count; neither Singleton is inherited from a
    // superclass.
    boolean hasSingletonAnnotation = (clazz.getAnnotation(Singleton.class)) != null;
    if (!hasSingletonAnnotation)
    {
      hasSingletonAnnotation = (clazz.getAnnotation(com.google.inject.Singleton.class)) != null;
    }
    return hasSingletonAnnotation;
  }

}
