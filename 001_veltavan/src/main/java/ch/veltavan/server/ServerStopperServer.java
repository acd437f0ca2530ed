/*
 * Runs the server side of a local control channel. startServer creates a lock file named after the
 * server and its optional instance, binds a loopback socket on a free port, writes the header and
 * port into that file, then starts a listener thread. The listener handles one connection at a
 * time: it checks a magic/version header, then dispatches on a command byte. PING replies with the
 * names and the state code; STOP, when the server is running, replies and then releases threads
 * blocked in waitForShutdownEvent.
 */
package ch.veltavan.server;

import ch.veltavan.io.FileUtil;
import ch.veltavan.log.Logger;
import ch.veltavan.util.NetworkUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.commons.io.IOUtils;

/**
 * Implements the part of the server that answer ping command sent from the <code>ServerStopperClient</code> tool and
 * also implements the stop command sent by the client.
 * 
 */
public class ServerStopperServer
{
  public static final String LOCK_FILE_EXT = ".server";

  /**
   * Both values open every request, every reply and the lock file; answer ignores requests whose
   * header differs.
   */
  static final int MAGIC = 1408877313;
  static final byte VERSION = 2;

  /**
   * Command bytes read after the header; IS_ALIVE and LOOKS_ALIVE below are also accepted but only
   * get ERROR_NOT_SUPPORTED.
   */
  static final byte PING = 0;
  static final byte STOP = 1;

  static final int ERROR_OK = 0;
  static final int ERROR_NOT_RUNNING = -1;
  static final int ERROR_NOT_SUPPORTED = -2;

  private static final byte IS_ALIVE = 2;
  private static final byte LOOKS_ALIVE = 3;

  /** First port tried when searching a free port for the server socket */
  private static final int DEFAULT_PORT = 49153;

  private static final Logger LOGGER = Logger.getPackageLogger(ServerStopperServer.class);

  private final Server server;
  /**
   * Guarded by this object's monitor; nothing sets it back to true, so after finishWaiting any
   * later waitForShutdownEvent returns at once.
   */
  private boolean doWait = true;
  private ServerSocket serverSocket;
  /**
   * A lock separate from this, because receive holds it for the whole accept loop, which would
   * otherwise block waitForShutdownEvent and finishWaiting.
   */
  private final Object serverSocketLock = new Object();

  /**
   * Construct the minimal server stopper infrastructure
   * 
   * @param server
   */
  ServerStopperServer(Server server)
  {
    this.server = server;
  }

  /**
   * Start listening the network Server Stopper commands
   * 
   * @throws IOException
   */
  void startServer() throws IOException
  {
    // The lock file is created before binding, so a second start with the same names fails before
    // taking a port; the port is written only once the socket is bound.
    File lockFile = createServerLockFile();
    var portNumber = createServerSocket();
    writeServerLockFile(lockFile, portNumber);
    new SocketListener().start();
  }

  private File createServerLockFile() throws IOException
  {
    StringBuilder fileName = new StringBuilder(server.getServerName());
    String serverInstanceName = server.getServerInstanceName();
    if (serverInstanceName != null)
    {
      fileName.append("_").append(serverInstanceName);
    }
    fileName.append(LOCK_FILE_EXT);
    File lockFile = new File(FileUtil.escapeFileName(fileName.toString()));

    // createNewFile returns false when the file already exists. For example, server "app" with
    // instance "a" uses "app_a.server" before escaping, so a second start with those names fails
    // here.
    if (!lockFile.createNewFile())
    {
      throw new IllegalStateException("Could not create server lock file.");
    }
    lockFile.deleteOnExit();
    return lockFile;
  }

  private static void writeServerLockFile(File lockFile, int portNumber) throws IOException
  {
    try (var fos = new FileOutputStream(lockFile);
            var oos = new ObjectOutputStream(fos))
    {
      oos.writeInt(MAGIC);
      oos.writeByte(VERSION);
      oos.writeInt(portNumber);
    }
  }

  private int createServerSocket() throws IOException
  {
    int portNumber;
    synchronized (serverSocketLock)
    {
      portNumber = NetworkUtil.findFreePort(DEFAULT_PORT, 200);
      // A backlog of -1 selects the default queue length, and binding to loopback limits
      // connections to the local machine.
      serverSocket = new ServerSocket(portNumber, -1, InetAddress.getLoopbackAddress());
    }
    return portNumber;
  }

  synchronized void waitForShutdownEvent()
  {
    try
    {
      // The loop re-checks doWait after spurious wakeups; an interrupt ends the wait without
      // changing doWait.
      while (doWait)
      {
        wait();
      }
    }
    catch (InterruptedException ex)
    {
      // stop waiting when interrupted
    }
  }

  synchronized void finishWaiting()
  {
    doWait = false;
    notifyAll();
  }

  /* Loop which listens for Server Stopper commands */
  private void receive()
  {
    synchronized (serverSocketLock)
    {
      while (true)
      {
        Socket socket = null;
        try
        {
          // Connections are served one after another, so a slow client delays the next. Errors
          // while answering are caught inside answer; only a failing accept ends the loop, and it
          // ends for good.
          socket = serverSocket.accept();
          answer(socket);
        }
        catch (IOException ex)
        {
          serverSocket = null;
          LOGGER.fatal("'Server Stopper Receiver Thread' stopped with IOException. It is no longer possible to stop the"
                  + " server over the network.", ex);
          break;
        }
        finally
        {
          IOUtils.closeQuietly(socket);
        }
      }
    }
  }

  private void answer(Socket socket)
  {
    InputStream is = null;
    OutputStream os = null;
    ObjectOutputStream oos = null;
    ObjectInputStream ois = null;
    try
    {
      is = socket.getInputStream();
      // This constructor blocks until the client's stream header arrives.
      ois = new ObjectInputStream(is);
      os = socket.getOutputStream();
      oos = new ObjectOutputStream(os);
      // A wrong header or an unknown command gets no reply; the connection is simply closed.
      if ((ois.readInt() == MAGIC) && (ois.readByte() == VERSION))
      {
        byte msg = ois.readByte();
        switch (msg)
        {
          case PING:
            ping(oos);
            break;
          case STOP:
            stop(oos);
            break;
          case IS_ALIVE:
            isAlive(oos);
            break;
          case LOOKS_ALIVE:
            looksAlive(oos);
            break;
          default:
            break;
        }
      }
    }
    catch (IOException e)
    {
      LOGGER.error("Cannot answer request to the server stopper server", e);
    }
    finally
    {
      IOUtils.closeQuietly(oos);
      IOUtils.closeQuietly(os);
      IOUtils.closeQuietly(ois);
      IOUtils.closeQuietly(is);
    }
  }

  private void ping(ObjectOutputStream oos) throws IOException
  {
    oos.writeInt(MAGIC);
    oos.writeByte(VERSION);
    oos.writeUTF(server.getServerName());
    // A missing instance name is sent as an empty string, so the reply always has two UTF fields
    // before the state code.
    if (server.getServerInstanceName() != null)
    {
      oos.writeUTF(server.getServerInstanceName());
    }
    else
    {
      oos.writeUTF("");
    }
    oos.writeInt(server.getState().getState());
    oos.flush();
  }

  private void stop(ObjectOutputStream oos) throws IOException
  {
    oos.writeInt(MAGIC);
    oos.writeByte(VERSION);
    // Only a RUNNING server accepts STOP. finishWaiting just releases waiters; this listener keeps
    // accepting connections afterwards.
    if (server.getState() == ServerState.RUNNING)
    {
      // The reply is flushed before waking the waiting thread.
      oos.writeInt(ERROR_OK);
      oos.flush();
      finishWaiting();
    }
    else
    {
      oos.writeInt(ERROR_NOT_RUNNING);
      oos.flush();
    }
  }

  private void isAlive(ObjectOutputStream oos) throws IOException
  {
    oos.writeInt(MAGIC);
    oos.writeByte(VERSION);
    oos.writeInt(ERROR_NOT_SUPPORTED);
    oos.flush();
  }

  private void looksAlive(ObjectOutputStream oos) throws IOException
  {
    oos.writeInt(MAGIC);
    oos.writeByte(VERSION);
    oos.writeInt(ERROR_NOT_SUPPORTED);
    oos.flush();
  }

  class SocketListener extends Thread
  {
    public SocketListener()
    {
      super("Server stopper server receiver thread"); //$NON-NLS-1$
    }

    @Override
    public void run()
    {
      receive();
    }
  }

}
