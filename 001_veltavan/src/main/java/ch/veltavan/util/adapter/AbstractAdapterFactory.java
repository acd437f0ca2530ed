/*
 * Turns a single source-to-target adaptation into an Eclipse IAdapterFactory. getAdapterList
 * offers only the target type, and getAdapter hands an object to the subclass's adapt only after
 * both type checks below pass.
 */
package ch.veltavan.util.adapter;

import org.eclipse.core.runtime.IAdapterFactory;

public abstract class AbstractAdapterFactory<F, T> implements IAdapterFactory
{
  private final Class<F> fromType;
  private final Class<T> toType;
  private final Class<?>[] adapterList;

  public AbstractAdapterFactory(Class<F> fromType, Class<T> toType)
  {
    this.fromType = fromType;
    this.toType = toType;
    adapterList = new Class[] { toType };
  }

  @Override
  public Class<?>[] getAdapterList()
  {
    return adapterList;
  }

  @Override
  public <R> R getAdapter(Object adaptableObject, Class<R> adapterType)
  {
    // The requested type must equal the target class exactly, so asking for a supertype or subtype
    // of it returns null.
    if (!toType.equals(adapterType))
    {
      return null;
    }
    if (!fromType.isInstance(adaptableObject))
    {
      return null;
    }
    return adaptAndCast(adaptableObject);
  }

  @SuppressWarnings("unchecked")
  private <R> R adaptAndCast(Object adaptableObject)
  {
    return (R) adapt((F) adaptableObject);
  }

  protected abstract T adapt(F adaptableObject);

}
