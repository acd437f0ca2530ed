/*
 * Checks the DI layer built on Guice. DiCore keeps one global injector, and modules must be
 * installed before it is created, while createInjector gives independent injectors that hold their
 * own singletons. TestScope keeps scoped objects in a DiScopeObjectStore, held in a thread-local
 * only while executeInScope runs, so environments created with different stores hand out different
 * instances. The @After method clears DiCore's global state between tests.
 */
package ch.veltavan.di.restricted;

import com.google.inject.AbstractModule;
import com.google.inject.ScopeAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.concurrent.Callable;

import javax.inject.Singleton;

import org.junit.After;
import org.junit.Assert;
import org.junit.Test;

public class TestDi
{
  @After
  public void reset()
  {
    // Without this, the global injector built in one test would remain for the next, and
    // installModules there would throw as shown below.
    DiCore.reset();
  }

  @Test
  public void globalAndSeparateInjectorsWithSingletonsAndScopes()
  {
    TestScope scope = new TestScope();
    // Modules go in before getGlobalInjector is first called; the later installModules call shows
    // that installing afterwards throws.
    DiCore.installModules(new AbstractModule()
    {
      @Override
      protected void configure()
      {
        bindScope(TestScoped.class, scope);
      }
    });
    DiInjector global = DiCore.getGlobalInjector();
    Assert.assertSame(global, DiCore.getGlobalInjector());
    Assert.assertSame(global.getInstance(Service.class), global.getInstance(Service.class));
    DiInjector separate = DiCore.createInjector();
    // A separate injector has its own singleton, so the same @Singleton class yields a different
    // instance than the global one.
    Assert.assertNotSame(global.getInstance(Service.class), separate.getInstance(Service.class));
    try
    {
      DiCore.installModules();
      Assert.fail();
    }
    catch (RuntimeException ex)
    {
      Assert.assertTrue(ex.getMessage().startsWith("An injector already exists"));
    }

    DiScopeObjectStore store = new DiScopeObjectStore();
    DiScopeEnvironment environment = DiCore.getScopeEnvironment(TestScoped.class, store);
    PerScope first = environment.getScopeInstance(PerScope.class);
    Assert.assertSame(first, environment.getScopeInstance(PerScope.class));
    // Each new store starts empty, so a second environment creates its own PerScope.
    Assert.assertNotSame(first, DiCore.getScopeEnvironment(TestScoped.class, new DiScopeObjectStore()).getScopeInstance(PerScope.class));
    // The injected Service inside the scoped object is the global injector's singleton.
    Assert.assertSame(global.getInstance(Service.class), first.service);
    environment.executeInScope(() -> {
      // Seeding inside executeInScope writes into the store passed to the environment, which the
      // next line reads back by Guice key.
      scope.seedDefaultObject(String.class, "seeded");
      return null;
    });
    Assert.assertEquals("seeded", store.getObject(com.google.inject.Key.get(String.class)));
    try
    {
      // Outside executeInScope the thread-local store is unset, so resolving a scoped type fails.
      global.getInstance(PerScope.class);
      Assert.fail();
    }
    catch (RuntimeException ex)
    {
      Assert.assertTrue(ex.getMessage(), ex.getMessage().contains("outside of a scoping block"));
    }
  }

  @Test
  public void guiceSingletonAnnotationCounts()
  {
    Assert.assertTrue(DiUtil.hasSingletonAnnotation(Service.class));
    // Guice's own @Singleton counts as well as the javax one.
    Assert.assertTrue(DiUtil.hasSingletonAnnotation(GuiceSingleton.class));
    Assert.assertFalse(DiUtil.hasSingletonAnnotation(PerScope.class));
    GuiceSingletonProvider provider = DiCore.createInjector().getInstance(GuiceSingletonProvider.class);
    Assert.assertSame(provider.get(), provider.get());
  }

  @Singleton
  public static class Service
  {
  }

  @com.google.inject.Singleton
  public static class GuiceSingleton
  {
  }

  @com.google.inject.Singleton
  public static class GuiceSingletonProvider extends AbstractDiBasedSingletonProvider<GuiceSingleton>
  {
    @Override
    public Class<? extends GuiceSingleton> getImplementedBy()
    {
      return GuiceSingleton.class;
    }
  }

  @TestScoped
  public static class PerScope
  {
    @javax.inject.Inject
    Service service;
  }

  @Retention(RetentionPolicy.RUNTIME)
  @Target(ElementType.TYPE)
  @ScopeAnnotation
  public @interface TestScoped
  {
  }

  /** A caller's scope: the environment object is the store to use. */
  static class TestScope extends AbstractDiScope
  {
    /**
     * Set only while executeInScope runs and removed in finally, so a thread never keeps a store
     * after the call returns, even when the callable throws.
     */
    private final ThreadLocal<DiScopeObjectStore> current = new ThreadLocal<>();

    @Override
    protected DiScopeObjectStore getScopeObjectStore()
    {
      return current.get();
    }

    @Override
    protected <T> T executeInScope(Object scopeEnvironmentObject, Callable<T> callable)
    {
      current.set((DiScopeObjectStore) scopeEnvironmentObject);
      try
      {
        return callable.call();
      }
      catch (Exception ex)
      {
        // Exceptions thrown by the callable are wrapped because this override declares no checked
        // exceptions.
        throw new IllegalStateException(ex);
      }
      finally
      {
        current.remove();
      }
    }
  }
}
