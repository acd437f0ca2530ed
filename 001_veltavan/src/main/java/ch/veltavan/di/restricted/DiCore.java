package ch.veltavan.di.restricted;

import ch.veltavan.util.IvyRuntimeException;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;
import com.google.inject.Scope;

import java.lang.annotation.Annotation;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Central dependency injection access point.
 * <p>
 * Use this class if you want to create custom dependency injectors.
 * Prefer to use {@link DiInjector} for simple injector access.
 */
public class DiCore
{
  private static final Object injectorLock = new Object();
  /**
   * The field is volatile so that the unsynchronized null check in getGuiceInjector sees a fully
   * built injector published by another thread.
   */
  private static volatile Injector injector;
  /**
   * The LinkedHashSet keeps installation order and ignores a module that was already added.
   */
  private static Set<Module> modules = new LinkedHashSet<Module>();
  
  
  /**
   * Installs guice modules into the global injector creation process which will be used to create the global injector.
   * <p>
   * <b>Note:</b> once the injector has been created, it is an error to add other mobules.
   * <p>
   * Alternatively use {@link #createInjector(Module...)} to create a separate injector
   * beside the global Ivy injector instance.
   * 
   * @throws IvyRuntimeException if an injector already exists (see {@link #getGlobalInjector()})
   * @param mods
   */
  public static void installModules(Module... mods)
  {
    // Modules are read only once, when the global injector is built, so later ones would never
    // take effect; that is why they are refused.
    if (injector != null)
    {
      throw new IvyRuntimeException("An injector already exists, you are no longer allowed to install new modules.");
    }
    // A null array is ignored.
    if (mods != null)
    {
      modules.addAll(Arrays.asList(mods));
    }
  }
  
  /**
   * @return the global default Ivy DI injector (contains all core singleton scoped instances)
   */
  public static DiInjector getGlobalInjector()
  {
    return getGuiceInjector().getInstance(DiInjector.class);
  }
  
  /**
   * Instantiates a new DI injector
   * @param mods guice modules that will be installed on the injector
   * @return a new DI injector
   */
  public static DiInjector createInjector(Module... mods)
  {
    // This does not use the global modules or the global injector; each call builds a new Guice
    // injector from only the given modules.
    return Guice.createInjector(mods).getInstance(DiInjector.class);
  }

  /**
   * Get the injector used to create all Ivy instances.
   * <p>
   * @return the injector.
   */
  static Injector getGuiceInjector()
  {
    if (injector == null)
    {
      // The second null check inside the lock stops two threads that both saw null from building
      // two injectors.
      synchronized (injectorLock)
      {
        if (injector == null)
        {
          injector = Guice.createInjector(modules);
        }
        return injector;
      }
    }
    return injector;
  }
  
  /**
   * Resets the injector creations. This will force a new injector to be
   * created afterwards.
   */
  public static void reset()
  {
    synchronized (injectorLock)
    {
      // Clearing both lets installModules succeed again, and the next getGuiceInjector builds from
      // the new module set.
      injector = null;
      modules.clear();
    }
  }

  /**
   * Gets a scope environment instance, which may be used to execute custom code in a dedicated scope.
   * All components defined in this scope will be instantiated. 
   * @param scopeStrategy the scope annotation the scope is bound to
   * @param scopeEnvironmentObject may be <code>null</code> if the scope handler does not require a parameter.
   * @return a scope environment representation
   */
  public static DiScopeEnvironment getScopeEnvironment(Class<? extends Annotation> scopeStrategy,
          Object scopeEnvironmentObject)
  {
    // This requires the global injector to exist already, for example after getGlobalInjector;
    // this method does not create it.
    Scope scope = injector.getScopeBindings().get(scopeStrategy);
    if (scope == null)
    {
      throw new IllegalArgumentException("No scope binded for annotation "+scopeStrategy);
    }
    // executeInScope is only available on AbstractDiScope, so any other Scope implementation
    // cannot be used here.
    if (!(scope instanceof AbstractDiScope))
    {
      throw new IllegalStateException("Binded scope is not an "+AbstractDiScope.class.getName());
    }
    return new DiScopeEnvironment((AbstractDiScope)scope, scopeEnvironmentObject);
  }
  
}
