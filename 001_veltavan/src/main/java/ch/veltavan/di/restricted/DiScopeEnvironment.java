package ch.veltavan.di.restricted;

import java.util.concurrent.Callable;

/**
 * Holds a scope environment object for a given {@link AbstractDiScope},
 * so that code can be executed in that scope without passing
 * the scope environment object again.
 * 
 * @see DiCore#getScopeEnvironment(Class, Object)
 */
public class DiScopeEnvironment
{
  private AbstractDiScope scope;
  private Object scopeEnvironmentObject;

  DiScopeEnvironment(AbstractDiScope scope, Object scopeEnvironmentObject) {
    this.scope = scope;
    this.scopeEnvironmentObject = scopeEnvironmentObject;
  }

  /**
   * Gets an instance of the given class from the global injector, executed within this scope
   * (see {@link #executeInScope(Callable)}).
   * 
   * @param <T> the type of the object to return
   * @param clazz the class of the component that will be created
   * @return an instance of the component that lives in the current
   *         scope
   * @throws OutOfScopeException
   */
  public <T> T getScopeInstance(final Class<T> clazz) {
    // The lookup runs inside this scope, so scoped bindings resolve against this environment's
    // store instead of throwing OutOfScopeException.
    return executeInScope(new Callable<T>()
    {
      @Override
      public T call() throws Exception
      {
        return DiCore.getGlobalInjector().getInstance(clazz);
      }
    });
  }

  /**
   * Executes the given callable in this scope.
   * 
   * @param <T>
   * @param callable
   * @return the returned result by the given callable
   */
  public <T> T executeInScope(Callable<T> callable) {
    // The environment object is passed unchanged on every call. It may be null when the scope
    // needs none.
    return scope.executeInScope(scopeEnvironmentObject, callable);
  }

}
