package ch.veltavan.util.edit;

/**
 * Interface to refresh the edit selector, selects the object
 */
public interface IRefreshable<T>
{
   /**
    * refresh this object
    */
   void refresh();
   
   /**
    * refresh this object and use given objectToSelect as selected
    * @param objectToSelect object to be selected / refreshed
    */
   void refresh(T objectToSelect);
}
