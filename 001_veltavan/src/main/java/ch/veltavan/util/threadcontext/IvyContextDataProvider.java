/*
 * Supplies log4j2 with the current thread's values of the registered Ivy thread locals that have
 * context logging enabled, mapped from name to formatted value. A single shared instance is
 * registered with the registry by install and unregistered by uninstall, and a static flag records
 * whether it is registered.
 */
package ch.veltavan.util.threadcontext;

import ch.veltavan.lib.logging.Log4jContextDataProviderRegistry;

import java.util.Map;
import java.util.stream.Collectors;

import org.apache.logging.log4j.core.util.ContextDataProvider;

/**
 * Provides the Ivy engine context data of current thread to log4j2.
 *
 */
public class IvyContextDataProvider implements ContextDataProvider
{
  static final IvyContextDataProvider INSTANCE = new IvyContextDataProvider();

  private static boolean installed;

  @Override
  public Map<String, String> supplyContextData()
  {
    // Locals whose value on this thread is null are dropped, so an unset local adds no key to the
    // logging context.
    Map<String, String> valueMap = IvyThreadContext.getIvyThreadLocals()
            .stream()
            .filter(local -> local.isContextLoggingEnabled())
            .filter(local -> local.get() != null)
            .collect(Collectors.toMap(local -> local.getName(),
                     local -> local.toFormatedValue()));
    return valueMap;
  }

  public final static void install()
  {
    // The flag stops a second install from registering the same instance twice, and stops
    // uninstall from unregistering it when it was never registered.
    if (!installed)
    {
      Log4jContextDataProviderRegistry.register(INSTANCE);
      installed = true;
    }
  }

  public static void uninstall()
  {
    if (installed)
    {
      Log4jContextDataProviderRegistry.unregister(INSTANCE);
      installed = false;
    }
  }
}
