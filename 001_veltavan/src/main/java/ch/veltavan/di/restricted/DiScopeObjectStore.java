package ch.veltavan.di.restricted;

import com.google.inject.Key;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This is the per-scope map from Guice key to instance, and one store holds one value per key.
 */
public class DiScopeObjectStore
{
  private Map<Key<?>, Object> store =
          new ConcurrentHashMap<Key<?>, Object>();
  
  @SuppressWarnings("unchecked")
  public <T> T getObject(Key<T> key)
  {
    return (T)store.get(key);
  }
  
  public <T> void storeObject(Key<T> key, T object)
  {
    // ConcurrentHashMap rejects null keys and null values with NullPointerException.
    store.put(key, object);
  }

  public <T> boolean isObjectMissing(Key<T> key)
  {
    return !isObjectAvailable(key);
  }
  
  public <T> boolean isObjectAvailable(Key<T> key)
  {
    return store.containsKey(key);
  }
  
  /**
   * Seeds a default object for the given key in this scope.
   */
  public <T> void seedDefaultObject(Key<T> key, T defaultObject)
  {
    // A second seed for the same key is refused so that a seed is never silently replaced.
    // storeObject overwrites without this check.
    if (isObjectAvailable(key))
    {
      throw new IllegalArgumentException("A value for the key " + key
          + " was already seeded in this scope. Old value: "
          + getObject(key)
          + " New value: " + defaultObject);
    }
    storeObject(key, defaultObject);
  }
  
  /**
   * Seeds a default object for the given class in this scope.
   */
  public <T> void seedDefaultObject(Class<T> clazz, T defaultObject)
  {
    seedDefaultObject(Key.get(clazz), defaultObject);
  }
  
  /**
   * Seeds a collection of default objects in this scope.
   */
  public void seedDefaultObjects(Object ...defaultObjects)
  {
    for (Object defaultObject : defaultObjects)
    {
      // Objects are keyed by their runtime class, so each is found only through its exact class,
      // not a supertype. Two objects of the same class collide and throw.
      @SuppressWarnings("unchecked")
      Class<Object> clazz = (Class<Object>)defaultObject.getClass();
      seedDefaultObject(clazz, defaultObject);
    }
  }

  public void clear()
  {
    store.clear();
  }
}
