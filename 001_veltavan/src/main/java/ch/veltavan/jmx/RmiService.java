package ch.veltavan.jmx;

import ch.veltavan.log.Logger;
import ch.veltavan.util.NetworkUtil;

import java.io.IOException;
import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.ExportException;
import java.rmi.server.UnicastRemoteObject;

import javax.inject.Singleton;

/**
 * Starts the RMI service and also owns and close the RMI registry to stop the RMI Service
 */
@Singleton
public class RmiService
{
  
  /**
   * Set once the registry has been created; createRmiService reuses it instead of creating a
   * second one, until stop clears it.
   */
  private Registry registry = null;
  /**
   * Start port for the free-port search; getRmiPort returns this value if the registry was never
   * created.
   */
  private int port = 9999;
  
  private static final Logger LOGGER = Logger.getPackageLogger(RmiService.class);
  
  public RmiService()
  {
    
  }
  
  public void start()
  {
    try
    {
      // A failed start is only logged and never thrown, so callers must not assume the registry
      // exists afterwards.
      port = createRmiService(port);
    }
    catch (IOException e)
    {
      LOGGER.error("Can not start RMI Service", e);
    }
  }
  
  public void stop()
  {
    try
    {
      if (registry != null)
      {
        // With force true, the registry is unexported even while calls to it are still in
        // progress.
        UnicastRemoteObject.unexportObject(this.registry, true);
        // a later start creates a new registry
        this.registry = null;
      }
    }
    catch (NoSuchObjectException ex)
    {
      LOGGER.error("Error while stopping RMI Service", ex);
    }
  }
  
    
  private int createRmiService(int _port) throws IOException
  {
    if (this.registry == null)
    {
      // Allows three attempts in all: the first try plus two retries, and the third
      // ExportException is rethrown.
      int retry = 3;
      while (true)
      {
        _port = NetworkUtil.findFreePort(_port, 100);
        try
        {
          registry = LocateRegistry.createRegistry(_port);
          port = _port;
          return _port;
        }
        catch (ExportException e)
        {
          if (--retry <= 0)
          {
            throw e;
          }
          try
          {
            // (re)try JMX Service start not at the same time
            Thread.sleep(System.nanoTime() % 200);
          }
          catch (InterruptedException e1)
          {
            // don't care
          }
        }
      }
    }
    return port;
  }
  
  public void bindRmiObject(String name, Remote object)
  {
    // Assertions run only with -ea; without them a missing registry fails on the bind call.
    assert (this.registry != null) : "RMI registry not created!";
    assert (name != null) : "input parameter 'name' should not be null";
    assert (object != null) : "input param 'object' should not be null";
    try
    {
      // A name that is already bound makes bind fail; this is logged and does not replace the
      // bound object.
      registry.bind(name, object);
    }
    catch (Exception e)
    {
      LOGGER.error("Cannot bind RMI object ''{0}'' with name ''{1}'' to registry", e, object, name);
    }
  }
  
  public void unbindRmiObject(String name)
  {
    assert (this.registry != null) : "RMI registry not created!";
    assert (name != null) : "input param name should not be null";
    try
    {
      registry.unbind(name);
    }
    catch (Exception e)
    {
      LOGGER.error("Cannot unbind RMI object with name ''{0}'' from registry", e, name);
    }
      
  }
    
  public int getRmiPort()
  {
    return this.port;
  }
}
