package ch.veltavan.di.restricted;

import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.name.Names;

import java.lang.annotation.Annotation;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Encapsulates a guice injector and exposes some of the more used injector functionality.
 * <p>
 * <b>Example:</b> Inject a default injector
 * 
 * <pre>
 * public class MyComponent
 * {
 * 	&#064;Inject
 * 	private DiInjector injector;
 * }
 * </pre>
 */
@Singleton
public class DiInjector
{
  /**
   * Guice binds Injector to the injector that creates this object. A DiInjector from
   * DiCore.createInjector therefore wraps that separate injector, not the global one.
   */
  @Inject
  private Injector injector;

  /**
   * Gets an instance of the given class from the dependency injector.
   * 
   * @throws ConfigurationException If this injector cannot find or create the
   *           correct object
   * @throws ProvisionException if there was a runtime failure while providing
   *           an instance
   * @param <T>
   * @param implementingClass a class
   * @return an instance of the given class
   */
  public <T> T getInstance(Class<T> implementingClass) {
    return injector.getInstance(implementingClass);
  }
  
  /**
   * Injects members for the object on a injector instance.
   * @param object the object on which to call {@link Injector#injectMembers(Object)}
   */
  public void injectMembers(Object object)
  {
    // This fills the @Inject fields and methods of an object that was created outside DI; its
    // constructor is not called again.
    injector.injectMembers(object);
  }
  
  /**
   * Gets an instance of the given class and ID from the dependency injector.
   * 
   * @throws ConfigurationException If this injector cannot find or create the
   *           correct object
   * @throws ProvisionException if there was a runtime failure while providing
   *           an instance
   * @param clazz the class/ID
   * @param id the named value, see {@link Named}
   * @return an instance of the given class
   */
  public String getInstance(Class<String> clazz, String id) {
    // Only String bindings annotated with @Named(id) match. A plain String binding without the
    // annotation is not found.
    Key<String> key = Key.get(clazz, Names.named(id));
    return injector.getInstance(key);
  }
  
  /**
   * Gets an instance of the given class and annotation from the dependency injector.
   * 
   * @throws ConfigurationException If this injector cannot find or create the
   *           correct object
   * @throws ProvisionException if there was a runtime failure while providing
   *           an instance
   * @param <T> the class type of the instance
   * @param clazz the class/ID
   * @param annotationType the annotation, see {@link BindingAnnotation}
   * @return an instance of the given class
   */
  public <T> T getInstance(Class<T> clazz, Class<? extends Annotation> annotationType) {
    // The key combines the class with the annotation type. Values of @Named are looked up through
    // the String overload instead.
    Key<T> key = Key.get(clazz, annotationType);
    return injector.getInstance(key);
  }
  
}
