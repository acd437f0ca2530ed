/*
 * Runs the Windows service and cluster handlers in child JVMs from a temp folder. Their data lives
 * as key=value text files under windows-stub, and each test writes these files, drives a handler
 * through stdin or arguments, then checks stdout and the files the handler rewrote. The last test
 * waits on a status file written by the example service host and checks the order of its reported
 * states.
 */
package ch.veltavan.server.win;

import ch.veltavan.JavaProcess;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TestWindowsStandIns
{
  /**
   * Hands this JVM's java.library.path to each child so that native library lookup matches the
   * test runner.
   */
  private static final List<String> LIBRARY_PATH = List.of("-Djava.library.path=" + System.getProperty("java.library.path"));

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();
  private Path store;

  @Before
  public void createStore() throws Exception
  {
    store = tmp.newFolder("windows-stub").toPath();
  }

  private void write(String file, String content) throws Exception
  {
    // The parent folders are created first because the paths include services/, cluster/ or
    // cluster/resources/.
    Path path = store.resolve(file);
    Files.createDirectories(path.getParent());
    Files.writeString(path, content);
  }

  @Test
  public void serviceControllerMenu() throws Exception
  {
    // The files are read as key=value lines. Spooler starts with state=4 and depends on RPCSS,
    // while RPCSS starts with state=1.
    write("services/Spooler.txt", "displayName=Print Spooler\nbinaryPath=spoolsv.exe\nuser=LocalSystem\nstartType=2\nstate=4\n"
            + "dependencies=RPCSS\nexitCode=0\n");
    write("services/RPCSS.txt", "displayName=Remote Procedure Call\nbinaryPath=svchost.exe -k rpcss\nuser=NetworkService\n"
            + "startType=3\nstate=1\ndependencies=\nexitCode=0\n");
    JavaProcess menu = JavaProcess.start(tmp.getRoot(), LIBRARY_PATH, WindowsServiceHandler.class.getName());
    // The script lists services, then shows, starts and shows RPCSS again, stops Spooler, and asks
    // for an unknown name. Closing stdin ends the input after exit.
    menu.input().write("list\ninfo\nRPCSS\nstart\nRPCSS\ninfo\nRPCSS\nstop\nSpooler\ninfo\nNope\nexit\n".getBytes(StandardCharsets.UTF_8));
    menu.input().close();
    String out = menu.waitFor().out;
    Assert.assertEquals(menu.err, 0, menu.exitCode);
    // Prompts, the menu title and the rulers are removed. Each "Servicename:" prompt stays on the
    // same line as the handler's next output, which is the shape of the expected text.
    String text = out.lines().filter(line -> !line.matches("(list|stop|start|info|exit): .*|Windows Service Controller|-+"))
            .collect(Collectors.joining("\n"));
    Assert.assertEquals("RPCSS, Spooler, \n"
            + "Servicename:Service Name: RPCSS\nDisplay Name: Remote Procedure Call\nBinary Path:  svchost.exe -k rpcss\n"
            + "User Name:    NetworkService\nStart Kind:   3\nState:        Stopped\n"
            + "Servicename:Windows Service Controller\n"
            + "Servicename:Service Name: RPCSS\nDisplay Name: Remote Procedure Call\nBinary Path:  svchost.exe -k rpcss\n"
            + "User Name:    NetworkService\nStart Kind:   3\nState:        Running\n"
            + "Servicename:Windows Service Controller\n"
            + "Servicename:Service 'Nope' not found", text);
    // After the start, RPCSS's file holds state=4 and shows Running. After the stop, Spooler's
    // file holds state=1, the value that displayed as Stopped.
    Assert.assertTrue(Files.readString(store.resolve("services/RPCSS.txt")).contains("state=4\n"));
    Assert.assertTrue(Files.readString(store.resolve("services/Spooler.txt")).contains("state=1\n"));
  }

  @Test
  public void clusterListedAndTypesRegistered() throws Exception
  {
    write("cluster/name.txt", "TESTCLUSTER\n");
    write("cluster/groups.txt", "Cluster Group\nAvailable Storage\n");
    write("cluster/resources/Engine.txt", "type=Generic Service\ngroup=Cluster Group\nnode=node1\nstate=2\n");
    String main = WindowsClusterResourceHandler.class.getName();
    JavaProcess list = JavaProcess.run(tmp.getRoot(), LIBRARY_PATH, main);
    // Cluster Nodes is compared with the name in /proc/sys/kernel/hostname, so this expectation
    // only holds on Linux.
    Assert.assertEquals("Cluster information:\n--------------------\nCluster Name:   TESTCLUSTER\n"
            + "Cluster Nodes:  " + Files.readString(Path.of("/proc/sys/kernel/hostname")).trim() + "\n"
            + "Cluster Groups:  Cluster Group, Available Storage\n\n"
            + "Cluster Resources:\n------------------\nEngine: Generic Service, Cluster Group, node1, 2\n", list.out);

    // registerType writes cluster/types/<name>.txt with the DLL path. A second registerType for
    // the same name fails on stderr, unregisterType deletes the file, and an unknown option prints
    // the usage.
    JavaProcess.run(tmp.getRoot(), LIBRARY_PATH, main, "registerType", "Ivy Engine", "C:/ivy/ResDll.dll");
    Assert.assertEquals("dll=C:/ivy/ResDll.dll\n", Files.readString(store.resolve("cluster/types/Ivy Engine.txt")));
    JavaProcess again = JavaProcess.run(tmp.getRoot(), LIBRARY_PATH, main, "registerType", "Ivy Engine", "C:/other.dll");
    Assert.assertTrue(again.err, again.err.startsWith("java.lang.Exception: The resource type already exists"));
    JavaProcess.run(tmp.getRoot(), LIBRARY_PATH, main, "unregisterType", "Ivy Engine");
    Assert.assertFalse(Files.exists(store.resolve("cluster/types/Ivy Engine.txt")));
    Assert.assertTrue(JavaProcess.run(tmp.getRoot(), LIBRARY_PATH, main, "unknown").out
            .endsWith("java ch.veltavan.server.win.WindowsClusterResourceHandler [Options]\nOptions:\n"
                    + "- registerType resourceTypeName resourceDllPath\n- unregisterType resourceTypeName\n"
                    + "- registerAdminExt resourceAdminExtDllPath\n- unregisterAdminExt resourceAdminExtDllPath\n"));
  }

  @Test
  public void serviceServerReportsItsStates() throws Exception
  {
    String host = new File("../examples/ExampleWindowsServiceHost.java").getAbsolutePath();
    JavaProcess service = JavaProcess.start(tmp.getRoot(), LIBRARY_PATH, host);
    Path status = store.resolve("status/1.txt");
    // Polls every 100 ms, up to 300 times (about 30 s), until status/1.txt reports currentState=4.
    // Only then is a newline sent to make the host exit.
    for (int i = 0; i < 300 && !(Files.exists(status) && Files.readString(status).contains("currentState=4")); i++)
    {
      Thread.sleep(100);
    }
    service.input().write('\n');
    service.input().flush();
    Assert.assertEquals(0, service.waitFor().exitCode);
    // Reduces each status line to its currentState and keeps the first appearance of each value,
    // so the expected order is 2, 4, 3, 1.
    List<String> states = Files.readAllLines(status).stream()
            .map(line -> line.replaceAll(".*currentState=([0-9]+).*", "$1")).distinct().collect(Collectors.toList());
    Assert.assertEquals(List.of("2", "4", "3", "1"), states);
    Assert.assertTrue(service.out, service.out.endsWith("ExampleService is stopped.\n"));
  }
}
