package ch.veltavan.di.restricted;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * DI based singleton provider that ensures:
 * <ol>
 * <li/>the singleton instance lives in a singleton scope
 * <li/>the instantiation is managed by dependency injection (dci)
 * </ol>
 * <p>
 * This singleton provider instantiates requested instances lazy and assumes
 * that the requested instances have no cycles
 * (as opposite to Guice's <code>Singleton</code> strategy)
 */
public abstract class AbstractDiBasedSingletonProvider<T> extends AbstractSingletonProvider<T>
{
  @Inject
  private DiInjector injector;
  
  
  /**
   * @return the singleton class that is provided
   */
  public abstract Class<? extends T> getImplementedBy();

  @Override
  public final T createInstance() {
    Class<? extends T> implementedBy = getImplementedBy();
    assert DiUtil.hasSingletonAnnotation(implementedBy) :
        "Singleton '"+implementedBy.getName()+
        "' needs the '"+Singleton.class.getName()+"' annotation";
    // The instance comes from the injected DiInjector, so DI also fills its own @Inject members.
    // This field is null until the provider itself has been injected.
    T instance = injector.getInstance(implementedBy);
    // The hook runs before the instance is returned, so it sees the instance before any caller of
    // get() does.
    notifyInstanceCreated(instance);
    return instance;
  }
  
  /**
   * Is called, when the provided singleton instance has been created.
   * May be used to attach custom behavior on instantiation
   * @param createdInstance
   */
  protected void notifyInstanceCreated(T createdInstance)
  {
    //empty
  }
  
}
