package ch.veltavan.di.restricted;

import com.google.inject.Key;
import com.google.inject.OutOfScopeException;
import com.google.inject.Provider;
import com.google.inject.Scope;

import java.util.concurrent.Callable;

/**
 * A scope that knows how to create new instances available for certain scoping situations.
 */
public abstract class AbstractDiScope implements Scope
{
  /**
   * Every key bound through seededKeyProvider() shares this provider. It never yields a value, so
   * such a key works only after seedDefaultObject has stored one in the current store.
   */
  private static final Provider<Object> SEEDED_KEY_PROVIDER = new Provider<Object>() {
    @Override
    public Object get()
    {
      throw new IllegalStateException("If you got here then it means that" +
          " your code asked for scoped object which should have been" +
          " explicitly seeded in this scope by calling" +
          " SimpleScope.seed(), but was not.");
    }
  };

  /**
   * @param key
   * @return the store where the values of the current scope are stored
   */
  private DiScopeObjectStore getScopeObjectStore(Key<?> key)
  {
    // Null means the caller is outside any scoping block. That case is turned into Guice's
    // OutOfScopeException, which names the key.
    DiScopeObjectStore scopeObjectStore = getScopeObjectStore();
    if (scopeObjectStore == null)
    {
      throw new OutOfScopeException("Cannot access " + key + " outside of a scoping block");
    }
    return scopeObjectStore;
  }
  
  /**
   * @return the actual scope object store. may be <code>null</code>, if it is called outside a scope.
   */
  protected abstract DiScopeObjectStore getScopeObjectStore();

  public <T> Provider<T> scope(Key<T> key, Provider<T> unscoped) {
    return new DiScopeProvider<T>(key, unscoped);
  }
  
  /** A provider that holds a scoped instance. */
  private class DiScopeProvider<T> implements Provider<T> {
    private Key<T> key;
    private Provider<T> unscoped;

    public DiScopeProvider(Key<T> key, Provider<T> unscoped) {
      this.key = key;
      this.unscoped = unscoped;
    }

    @Override
    public T get() {
      DiScopeObjectStore scopeObjectStore = getScopeObjectStore(key);
      T current = scopeObjectStore.getObject(key);
      // The store is a ConcurrentHashMap, which holds no null values, so null here means the key
      // has no entry yet. If the unscoped provider returns null, storeObject throws
      // NullPointerException.
      if ((current == null) && scopeObjectStore.isObjectMissing(key))
      {
        // The instance is created on first access within a store and then returned for later gets
        // from that same store.
        current = unscoped.get();
        scopeObjectStore.storeObject(key, current);
      }
      return current;
    }
  }
  
  /**
   * One shared instance can serve every type T because its get() never returns a value; it only
   * throws.
   */
  @SuppressWarnings("unchecked")
  public static <T> Provider<T> seededKeyProvider() {
    return (Provider<T>) SEEDED_KEY_PROVIDER;
  }

  /**
   * Seeds a default object for the given key in this scope.
   */
  public <T> void seedDefaultObject(Key<T> key, T defaultObject)
  {
    // This throws OutOfScopeException unless a scope store is current, so seeding is only possible
    // inside a scoping block.
    DiScopeObjectStore scopeObjectStore = getScopeObjectStore(key);
    scopeObjectStore.seedDefaultObject(key, defaultObject);
  }
  
  /**
   * Seeds a default object for the given class in this scope.
   */
  public <T> void seedDefaultObject(Class<T> clazz, T defaultObject)
  {
    seedDefaultObject(Key.get(clazz), defaultObject);
  }
  
  /**
   * Executes the given callable in the scope identified by the scope environment object.
   * @param <T>
   * @param scopeEnvironmentObject
   * @param callable
   * @return the result of the given callable
   */
  protected abstract <T> T executeInScope(Object scopeEnvironmentObject, Callable<T> callable);
}
