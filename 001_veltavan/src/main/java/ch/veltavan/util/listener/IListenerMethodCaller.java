package ch.veltavan.util.listener;

/**
 * Callback that SafeListenerNotifier runs once for each listener in a notification.
 */
public interface IListenerMethodCaller<T>
{
  /**
   * Notify a single listener
   *
   * @param listener
   */
  public void callListenerMethod(T listener);

}
