package ch.veltavan.util.adapter;

import ch.veltavan.log.Logger;

import org.eclipse.core.runtime.IAdapterManager;

/**
 * This is the main entry point to the adapter registry. All registrations for
 * adapter are made over this manager.
 *
 */
public class IvyAdapterManager
{

  private static final Logger LOGGER = Logger.getPackageLogger(IvyAdapterManager.class);
  private static IAdapterManager internalAdapterManager = null;

  /**
   * Returns an instance of the internal IAdapterManager.
   *
   * @return IAdapterManager
   */
  public static IAdapterManager getAdapterManager()
  {
    // Created lazily on first use. After dispose, the next call creates a new
    // InternalIvyAdapterManager.
    if (internalAdapterManager == null)
    {
      internalAdapterManager = initializeAdapterFactory();
    }
    return internalAdapterManager;
  }
  
  public static void setAdapterFactory(IAdapterManager _adapterManager)
  {
    // Allows setting when unset, clearing with null, or passing the current instance again.
    // Replacing one manager with another fails only when assertions are enabled.
    assert internalAdapterManager == null || _adapterManager == null || internalAdapterManager == _adapterManager : "The call of this method is only allowed once. You can not reconfigure the Manager.";
    internalAdapterManager = _adapterManager;
    LOGGER.info("Set new Adaptor Manager: {0}", new Object[]{internalAdapterManager});
  }


  /**
   * Resets the internalAdapterManager to null so that the IAdapterManager
   * can be garbage collected.
   */
  public static void dispose()
  {
    internalAdapterManager = null;
  }

  /**
   * Creates the default internal adapter manager.
   */
  private static IAdapterManager initializeAdapterFactory()
  {
    return new InternalIvyAdapterManager();
  }

}
