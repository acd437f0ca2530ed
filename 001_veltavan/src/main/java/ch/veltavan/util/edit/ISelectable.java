package ch.veltavan.util.edit;

/**
 * Selectable interface
 */
public interface ISelectable<T>
{
   /**
    * Sets the selected object
    * @param selectedObject
    */
   void select(T selectedObject);
}
