package ch.veltavan.server;

import ch.veltavan.io.FileConsoleRedirector;
import ch.veltavan.io.FileUtil;
import ch.veltavan.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;

import org.apache.commons.lang3.StringUtils;

/**
 * Class to stop a running server via network.
 * 
 */
public class ServerStopperClient
{
  private static final Logger LOGGER = Logger.getLogger(ServerStopperClient.class);
  private final String serverApplicationName;
  private final String instanceName;

  /**
   * Creates a server stopper client for server stipulated by given application name and instance name.
   * 
   * @param serverApplicationName the name of the server application
   * @param instanceName the name of the server instance
   */
  public ServerStopperClient(String serverApplicationName, String instanceName)
  {
    // A null instanceName selects the lock file without an instance suffix and is matched against
    // the empty string the server sends for a missing instance.
    this.serverApplicationName = serverApplicationName;
    this.instanceName = instanceName;
  }

  /**
   * @return true if the server could be stopped successfully.
   */
  public boolean stopServer()
  {
    // -1 means no readable lock file, so no connection is attempted.
    int portNumber = readServerIpPortNumber();
    if (portNumber >= 0)
    {
      // A null host connects to the loopback address; the cast picks the String overload over the
      // InetAddress one.
      try (Socket socket = new Socket((String) null, portNumber);
              var os = socket.getOutputStream();
              var is = socket.getInputStream();
              var oos = new ObjectOutputStream(os);
              var ois = new ObjectInputStream(is))
      {
        oos.writeInt(ServerStopperServer.MAGIC);
        oos.writeByte(ServerStopperServer.VERSION);
        oos.writeByte(ServerStopperServer.STOP);
        oos.flush();
        // The reply header is checked before the status so a foreign service on the port is not
        // mistaken for success.
        if ((ois.readInt() != ServerStopperServer.MAGIC) || (ois.readByte() != ServerStopperServer.VERSION))
        {
          return false;
        }
        int error = ois.readInt();
        return error == ServerStopperServer.ERROR_OK;
      }
      catch (IOException ioe)
      {
        LOGGER.warn("Failed to stop server", ioe);
      }
    }
    return false;
  }

  /**
   * If no running server was detected, returns <code>STOPPED</code>
   * @return the state of the server (it does not throw any exception).
   */
  public ServerState getServerState()
  {
    int portNumber = readServerIpPortNumber();
    if (portNumber >= 0)
    {
      try (Socket socket = new Socket())
      {
        final InetSocketAddress localhostAddress = new InetSocketAddress(InetAddress.getByName(null), portNumber);
        // Both the connect and the read timeout are 10000 ms, so a silent peer cannot block the
        // caller indefinitely.
        socket.connect(localhostAddress, 10000);
        socket.setSoTimeout(10000);
        return readServerState(socket);
      }
      catch (IOException ex)
      {
        LOGGER.debug("Failed to read current server state", ex);
      }
    }
    return ServerState.STOPPED;
  }

  private ServerState readServerState(Socket socket) throws IOException
  {
    try (var os = socket.getOutputStream();
            var is = socket.getInputStream();
            var oos = new ObjectOutputStream(os);
            var ois = new ObjectInputStream(is))
    {
      oos.flush();
      oos.writeInt(ServerStopperServer.MAGIC);
      oos.writeByte(ServerStopperServer.VERSION);
      oos.writeByte(ServerStopperServer.PING);
      oos.flush();

      // The server answers with an empty string if it has no instance name
      String instanceNameProtocol = StringUtils.defaultString(instanceName);

      // The reads run in wire order and stop at the first mismatch, so later fields are never read
      // from a wrong peer.
      if ((ois.readInt() != ServerStopperServer.MAGIC) || (ois.readByte() != ServerStopperServer.VERSION)
              || !ois.readUTF().equals(serverApplicationName) || !ois.readUTF().equals(instanceNameProtocol))
      {
        return ServerState.STOPPED;
      }
      // The final int is the server's state code as written by the server's ping.
      return ServerState.valueOf(ois.readInt());
    }
  }

  void deleteServerFile()
  {
    // The relative name resolves against the working directory, so client and server must share
    // it; the delete result is ignored.
    File f = new File(getLockFileName());
    f.delete();
  }

  /*
   * Reads the port of the server stopper server from the lock file; returns -1 if it cannot be read.
   */
  private int readServerIpPortNumber()
  {

    try (
            var fis = new FileInputStream(getLockFileName());
            var ois = new ObjectInputStream(fis))
    {
      // The file holds MAGIC, VERSION and the port; a missing, truncated or mismatching file
      // yields -1.
      int magic = ois.readInt();
      byte version = ois.readByte();
      if (magic != ServerStopperServer.MAGIC || version != ServerStopperServer.VERSION)
      {
        throw new IOException("Wrong file format");
      }
      return ois.readInt();
    }
    catch (IOException ex)
    {
      return -1;
    }
  }

  private String getLockFileName()
  {
    // Must build the same name as ServerStopperServer.createServerLockFile, e.g. "ivy" and "a"
    // give "ivy_a.server" before escaping.
    if (instanceName != null)
    {
      return FileUtil.escapeFileName(serverApplicationName + "_" + instanceName + ServerStopperServer.LOCK_FILE_EXT);
    }
    return FileUtil.escapeFileName(serverApplicationName + ServerStopperServer.LOCK_FILE_EXT);
  }

  /**
   * Usage: ServerStopperClient (stop | ping) serverName [instanceName]
   * 
   * @param args
   */
  public static void main(String[] args)
  {
    // Accepts two or three arguments; the command is matched case-insensitively.
    if (args.length < 2 || args.length > 3 || !(args[0].equalsIgnoreCase("stop") || args[0].equalsIgnoreCase("ping")))
    {
      System.out.println("Usage: ServerStopperClient (stop | ping) serverName [instanceName]");
      return;
    }

    ServerStopperClient serverStopperClient;
    if (args.length > 2)
    {
      serverStopperClient = new ServerStopperClient(args[1], args[2]);
    }
    else
    {
      serverStopperClient = new ServerStopperClient(args[1], null);
    }

    if (args[0].equalsIgnoreCase("ping"))
    {
      System.out.print("Server state: ");
      ServerState state = serverStopperClient.getServerState();
      System.out.println(state);
    }

    if (args[0].equalsIgnoreCase("stop"))
    {
      if (serverStopperClient.stopServer())
      {
        System.out.println("Stopping server");
      }
      else
      {
        System.out.println("Could not stop server");
      }
    }
  }

  /**
   * @return the current console output of the server
   */
  public String getServerConsoleOutput()
  {
    // Only the instance name selects the log; null is returned when it cannot be read.
    var consoleLog = FileConsoleRedirector.getConsoleLogPath(instanceName);
    try
    {
      return Files.readString(consoleLog);
    }
    catch (IOException ex)
    {
      return null;
    }
  }
}
