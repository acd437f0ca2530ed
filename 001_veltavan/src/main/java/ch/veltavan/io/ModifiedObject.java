/*
 * Describes one changed object by its ModificationKind, its class, and a key, parent key and
 * secondary keys; ModificationEvent.createEvent reads its kind when wrapping it in an event.
 */
package ch.veltavan.io;

public class ModifiedObject
{
  private ModificationKind fModificationKind;
  private Object fObjectKey;
  private Object fObjectParentKey;
  private Object[] fObjectSecondaryKeys;
  private Class<?> fObjectKind;
  
  public ModifiedObject(ModificationKind modificationKind, Class<?> objectKind, Object objectKey, Object objectParentKey, Object[] objectSecondaryKeys)
  {
    fModificationKind = modificationKind;
    fObjectKey = objectKey;
    fObjectParentKey = objectParentKey;
    fObjectSecondaryKeys = objectSecondaryKeys;
    fObjectKind = objectKind;
  }
  
  public ModificationKind getModificationKind()
  {
    return fModificationKind;
  }
  
  public Object getObjectKey()
  {
    return fObjectKey;
  }
  
  public Object getObjectParentKey()
  {
    return fObjectParentKey;
  }
  
  public Class<?> getObjectKind()
  {
    return fObjectKind;
  }
  
  /**
   * Returns the array given to the constructor itself, or null if null was given.
   */
  public Object[] getObjectSecondaryKeys()
  {
    return fObjectSecondaryKeys;
  }
}
