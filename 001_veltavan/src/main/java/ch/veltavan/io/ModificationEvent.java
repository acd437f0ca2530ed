/*
 * Carries one modification: the changed object, its ModificationKind and an optional source. These
 * are set once through the static factories, since the constructor is protected and there are no
 * setters. ModificationNotifier passes these events to IModificationListener instances.
 */
package ch.veltavan.io;

public class ModificationEvent<T>
{

  /**
   * Takes the kind from the ModifiedObject itself, so the argument must not be null; the source is
   * left null.
   */
  public static ModificationEvent<ModifiedObject> createEvent(ModifiedObject fileModified)
  {
    return new ModificationEvent<ModifiedObject>(fileModified,
            fileModified.getModificationKind(), null);
  }

  public static <M> ModificationEvent<M> createEvent(M fileModified, ModificationKind modificationKind)
  {
    return new ModificationEvent<M>(fileModified, modificationKind, null);
  }

  public static <M> ModificationEvent<M> createEvent(M fileModified,
          ModificationKind modificationType, Object source)
  {
    return new ModificationEvent<M>(fileModified, modificationType, source);
  }
  
  private T fModifiedObject;
  private Object fModificationSource;
  private ModificationKind fModificationKind;

  protected ModificationEvent(T fileModified, ModificationKind modificationType,
          Object source)
  {
    fModifiedObject=fileModified;
    fModificationKind = modificationType;
    fModificationSource = source;
  }

  public ModificationKind getModificationKind()
  {
    return fModificationKind;
  }
  
  public T getModifiedObject()
  {
    return fModifiedObject;
  }

  public Object getModificationSource()
  {
    return fModificationSource;
  }
  
}
