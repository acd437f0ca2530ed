package ch.veltavan.di.restricted;

import com.google.inject.Provider;

import javax.inject.Singleton;

/**
 * Handles a singelton instance. Example:
 * <pre>
 * &#064;Singleton
 * private static class MySingletonProvider extends AbstractSingletonProvider&lt;MySingleton&gt;
 * {
 * 	&#064;Inject
 * 	private SomeComponent component;
 * 	
 * 
 * 	&#064;Override
 * 	public MySingleton createInstance()
 * 	{
 * 		return new MySingleton(component);
 * 	}
 * 
 * }
 * </pre>
 */
public abstract class AbstractSingletonProvider<T> implements Provider<T>
{
  private T singletonInstance;
  
  public AbstractSingletonProvider()
  {
    // This is checked only when assertions are enabled. The provider subclass itself, not T, must
    // carry @Singleton, so the injector keeps one provider and therefore one cached instance.
    assert DiUtil.hasSingletonAnnotation(this.getClass()) :
      "Singleton provider '"+this.getClass()+
      "' needs the '"+Singleton.class.getName()+"' annotation";
  }

  @Override
  public final synchronized T get()
  {
    // A null result from createInstance is not cached, so createInstance runs again on the next
    // get().
    if (singletonInstance == null)
    {
      singletonInstance = createInstance();
    }
    return singletonInstance;
  }

  /**
   * This method is called once only
   * @return the singleton instance
   */
  public abstract T createInstance();


  
}
