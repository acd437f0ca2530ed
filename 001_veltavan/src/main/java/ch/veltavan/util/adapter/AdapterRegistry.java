/*
 * Offers a fluent fromType(...).toType(...).adaptWith(...) chain that wraps a function in a
 * factory, registers it with the shared adapter manager under the source type, and records it in a
 * list owned by this registry. unregister later removes each recorded factory from the manager and
 * empties the list, so a registry undoes only its own registrations. Adapters that throw checked
 * exceptions are wrapped so the registered function throws only unchecked ones.
 */
package ch.veltavan.util.adapter;

import ch.veltavan.util.IvyRuntimeException;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.core.runtime.IAdapterManager;

/**
 * Registers <code>IAdapterFactory</code> instances with the {@link IvyAdapterManager}
 * for controlled adaption of objects and unregisters them again.<br>
 * One must never register with the eclipse {@link IAdapterManager} directly.
 * <p>
 * Usage example:
 * 
 * <pre>
 * {@code
 * private final AdapterRegistry registry = new AdapterRegistry();
 * 
 *  public void makeAdaptable()
 *  {
 *       registry.fromType(String.class).toType(Integer.class).adaptWithException(String::length);
 *       registry.fromType(String.class).toType(IVariableContext.class).adaptWith(ContextHelper::asContext);
 *       Integer length = (Integer)IvyAdapterManager.getAdapterManager().getAdapter(input, Integer.class);
 *  }
 *
 *  public void destroy()
 *  {
 *      registry.unregister();
 *  }
 * }
 * </pre>
 */
public class AdapterRegistry
{
  /**
   * Holds each factory registered through this instance so unregister can remove exactly those;
   * registering the same pair twice adds two entries.
   */
  private final List<IAdapterFactory> factories = new ArrayList<>();

  public <F> From<F> fromType(Class<F> from)
  {
    return new From<>(from);
  }

  public void unregister()
  {
    // The manager is fetched at call time, so factories are unregistered from whichever manager
    // IvyAdapterManager holds now, not necessarily the one they were registered with.
    IAdapterManager adapterManager = IvyAdapterManager.getAdapterManager();
    factories.forEach(adapterManager::unregisterAdapters);
    factories.clear();
  }

  public final class From<F>
  {
    private final Class<F> fromType;

    private From(Class<F> fromType)
    {
      this.fromType = fromType;
    }

    public <T> To<F, T> toType(Class<T> toType)
    {
      return new To<>(fromType, toType);
    }
  }

  public final class To<F, T>
  {
    private final Class<F> fromType;
    private final Class<T> toType;

    private To(Class<F> fromType, Class<T> toType)
    {
      this.fromType = fromType;
      this.toType = toType;
    }

    public void adaptWith(Function<F, T> adapter)
    {
      IAdapterFactory factory = new SimpleAdapter<>(fromType, toType, adapter);
      // The factory is added to the list only after registerAdapters returns without throwing.
      IvyAdapterManager.getAdapterManager().registerAdapters(factory, fromType);
      factories.add(factory);
    }
    
    public void adaptWithException(AdapterWithException<F, T> adapter)
    {
      adaptWith((from) -> catchAndThrowRuntime(from, adapter));
    }
    
    private T catchAndThrowRuntime(F from, AdapterWithException<F, T> adapter)
    {
      try
      {
        return adapter.adapt(from);
      }
      catch(RuntimeException ex)
      {
        // Unchecked exceptions pass through as they are; only checked ones are wrapped, with both
        // type names in the message.
        throw ex;
      }
      catch(Exception ex)
      {
        throw new IvyRuntimeException("Cannot adapt from type "+fromType +" to type "+toType, ex);
      }
    }
  }

  public interface AdapterWithException<F, T>
  {
    public T adapt(F from) throws Exception;
  }

  private static final class SimpleAdapter<F, T> extends AbstractAdapterFactory<F, T>
  {
    private final Function<F, T> adapter;

    public SimpleAdapter(Class<F> fromType, Class<T> toType, Function<F, T> adapter)
    {
      super(fromType, toType);
      this.adapter = adapter;
    }

    @Override
    protected T adapt(F adaptableObject)
    {
      return adapter.apply(adaptableObject);
    }
  }

}
