/*
 * Callback interface through which a ModificationNotifier delivers modification events.
 */
package ch.veltavan.io;

public interface IModificationListener<E extends ModificationEvent<?>>
{
  
  public void objectModified(E event);
}
