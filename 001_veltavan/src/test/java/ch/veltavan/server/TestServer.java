/*
 * Runs the example server and ServerStopperClient as child JVMs in a temp folder. It checks the
 * marker file, status and ping output, refusal of a second start, console shutdown and client
 * usage messages. It also binds and unbinds an object through RmiService and checks Server's state
 * rules in process. awaitRunning must succeed before commands are sent, because the server starts
 * asynchronously.
 */
package ch.veltavan.server;

import ch.veltavan.JavaProcess;
import ch.veltavan.cli.StyledText;
import ch.veltavan.jmx.RmiService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.List;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TestServer
{
  /**
   * Resolved against the working directory, which must sit beside the examples folder.
   */
  private static final String EXAMPLE = new File("../examples/ExampleServer.java").getAbsolutePath();

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Pings up to 60 times, 200 ms apart (about 12 s), and fails the test if RUNNING never appears.
   */
  private static void awaitRunning(File folder) throws Exception
  {
    for (int i = 0; i < 60; i++)
    {
      JavaProcess ping = JavaProcess.run(folder, ServerStopperClient.class.getName(), "ping", "ExampleServer");
      if (ping.out.equals("Server state: RUNNING\n"))
      {
        return;
      }
      Thread.sleep(200);
    }
    Assert.fail("ExampleServer is not running");
  }

  @Test
  public void exampleServerPingedStatusAndStopped() throws Exception
  {
    File folder = tmp.getRoot();
    JavaProcess server = JavaProcess.start(folder, List.of(), EXAMPLE, "startdaemon");
    awaitRunning(folder);
    // The ExampleServer.server file exists only while the server runs and is gone after stop.
    Assert.assertTrue(new File(folder, "ExampleServer.server").exists());
    Assert.assertEquals("RUNNING\n", JavaProcess.run(folder, EXAMPLE, "status").out);
    // A second start in the same folder exits with 255 and names the current state.
    JavaProcess again = JavaProcess.run(folder, EXAMPLE, "start");
    Assert.assertEquals(255, again.exitCode);
    Assert.assertTrue(again.err, again.err.contains("ExampleServer is already running (state=RUNNING)"));

    Assert.assertEquals("Stopping server\n", JavaProcess.run(folder, ServerStopperClient.class.getName(), "stop", "ExampleServer").out);
    // After the client's stop the daemon exits with 0, and it leaves logs/console.log behind.
    Assert.assertEquals(0, server.waitFor().exitCode);
    Assert.assertTrue(server.out, server.out.endsWith("ExampleServer is stopped.\n"));
    Assert.assertFalse(new File(folder, "ExampleServer.server").exists());
    Assert.assertTrue(new File(folder, "logs/console.log").exists());
    Assert.assertEquals("STOPPED\n", JavaProcess.run(folder, EXAMPLE, "status").out);
    Assert.assertEquals("Server state: STOPPED\n", JavaProcess.run(folder, ServerStopperClient.class.getName(), "ping", "ExampleServer").out);
  }

  @Test
  public void consoleShutdownStopsTheServer() throws Exception
  {
    File folder = tmp.getRoot();
    JavaProcess server = JavaProcess.start(folder, List.of(), EXAMPLE, "start");
    awaitRunning(folder);
    // The console prints the shutdown hint for help, then stops the server on shutdown, which ends
    // the process with 0.
    server.input().write("help\nshutdown\n".getBytes(StandardCharsets.UTF_8));
    server.input().flush();
    Assert.assertEquals(0, server.waitFor().exitCode);
    Assert.assertTrue(server.out, server.out.contains("Type 'shutdown' and confirm with ENTER to stop the running engine instance\n"
            + "Stopping ExampleServer ...\nExampleServer is stopped.\n"));
    Assert.assertFalse(new File(folder, "ExampleServer.server").exists());
  }

  @Test
  public void clientUsageOnWrongArguments()
  {
    // System.out is swapped and restored in finally so that later output is not lost. Both the
    // unknown command and the missing server name print the usage once, without ending the JVM.
    PrintStream out = System.out;
    ByteArrayOutputStream captured = new ByteArrayOutputStream();
    System.setOut(new PrintStream(captured, true));
    try
    {
      ServerStopperClient.main(new String[] {"restart", "ExampleServer"});
      ServerStopperClient.main(new String[] {"ping"});
    }
    finally
    {
      System.setOut(out);
    }
    String usage = "Usage: ServerStopperClient (stop | ping) serverName [instanceName]\n";
    Assert.assertEquals(usage + usage, captured.toString());
  }

  @Test
  public void rmiServiceBindsAndUnbinds() throws Exception
  {
    // stop runs in finally so that the registry port is released even when an assertion fails.
    RmiService service = new RmiService();
    service.start();
    try
    {
      Remote remote = new Remote()
      {
      };
      service.bindRmiObject("test", remote);
      Registry registry = LocateRegistry.getRegistry(service.getRmiPort());
      Assert.assertArrayEquals(new String[] {"test"}, registry.list());
      service.unbindRmiObject("test");
      try
      {
        registry.lookup("test");
        Assert.fail();
      }
      catch (NotBoundException ex)
      {
        // After unbind, the lookup fails with NotBoundException whose message is the bound name.
        Assert.assertEquals("test", ex.getMessage());
      }
    }
    finally
    {
      service.stop();
    }
  }

  @Test
  public void stateRules() throws Exception
  {
    // Empty start and stop hooks isolate the state checks. stop is refused from STOPPED and start
    // is refused from RUNNING, each with the current state in the message.
    Server server = new Server("Test")
    {
      @Override
      public StyledText getServerInfo()
      {
        return new StyledText("test");
      }

      @Override
      protected void startInternal()
      {
      }

      @Override
      protected void stopInternal()
      {
      }
    };
    try
    {
      server.stop();
      Assert.fail();
    }
    catch (IllegalStateException ex)
    {
      Assert.assertEquals("Could not stop server because server is not in state RUNNING (state=STOPPED)", ex.getMessage());
    }
    server.start();
    Assert.assertEquals(ServerState.RUNNING, server.getState());
    try
    {
      server.start();
      Assert.fail();
    }
    catch (IllegalStateException ex)
    {
      Assert.assertEquals("Could not start server because server is not in state STOPPED (state=RUNNING)", ex.getMessage());
    }
    server.stop();
    server.waitForShutdown();
    Assert.assertEquals(ServerState.STOPPED, server.getState());

    Assert.assertEquals(ServerState.RUNNING, ServerState.valueOf(ServerState.RUNNING.getState()));
    // valueOf(int) round-trips a known code and maps an unknown code such as 42 to STOPPED.
    Assert.assertEquals(ServerState.STOPPED, ServerState.valueOf(42));
  }
}
