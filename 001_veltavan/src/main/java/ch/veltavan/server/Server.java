/*
 * Runs a named server process from the command line. handleArguments strips leading dashes from
 * the command, takes an optional instance name, asks a ServerStopperClient for that instance's
 * state, and then starts a ServerStopperServer, sends a stop request, prints the status or prints
 * help. When a start is accepted, _main redirects the console, installs a shutdown hook, calls
 * start, blocks in waitForShutdownEvent, then calls stop and exits. The state field changes only
 * through the synchronized changeState, which wakes threads blocked in waitForShutdown. Subclasses
 * supply getServerInfo, startInternal and stopInternal.
 */
package ch.veltavan.server;

import ch.veltavan.cli.Style;
import ch.veltavan.cli.StyledText;
import ch.veltavan.io.FileConsoleRedirector;
import ch.veltavan.licence.LicenceException;
import ch.veltavan.licence.RuntimeLicenceException;
import ch.veltavan.log.Logger;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Scanner;

import org.apache.commons.lang3.exception.ExceptionUtils;

public abstract class Server
{
  private static final String START_COMMAND = "start";
  private static final String STARTDAEMON_COMMAND = "startdaemon";
  private static final String STOP_COMMAND = "stop";
  private static final String STOPDAEMON_COMMAND = "stopdaemon";
  private static final String STATUS_COMMAND = "status";
  protected static final String MAINTENANCE_COMMAND = "maintenance";

  public static final String LOGS_DIRECTORY = "logs";

  private static final Logger LOGGER = Logger.getPackageLogger(Server.class);

  private String serverInstanceName;
  private boolean maintenance;

  private final String serverName;

  private ServerState state = ServerState.STOPPED;
  private ServerStopperServer serverStopperServer;

  public Server(String name)
  {
    this.serverName = name;
  }

  /**
   * A normal run exits with 0, and any Throwable from start, the wait or stop exits with -1.
   * handleArguments returns false for every command that does not start the server (stop,
   * stopdaemon, status, help), so those also exit with -1.
   */
  public void _main(String[] args)
  {
    if (handleArguments(args))
    {
      // Runs after handleArguments, which sets the serverInstanceName that the redirector is built
      // with.
      redirectConsoleToFile();
      installShutdownHook();

      try
      {
        start();
        waitForShutdownEvent();
        stop();
        destroyServerProcess(0);
      }
      catch (Throwable ex)
      {
        destroyServerProcess(-1);
      }
    }
    else
    {
      destroyServerProcess(-1);
    }
  }

  public abstract StyledText getServerInfo();

  public ServerState getState()
  {
    return this.state;
  }

  /**
   * Only legal from STOPPED; any other state throws IllegalStateException without printing
   * anything. On failure the state is reset to STOPPED before the exception leaves, so the same
   * object can be started again.
   */
  public void start() throws Exception
  {
    if (changeState(ServerState.STOPPED, ServerState.STARTING))
    {
      outPrintlnAndLogInfo(getServerInfo());

      String datetime = currentDateTime();
      outPrintlnAndLogInfo(new StyledText("Starting "+serverName+" ("+datetime+") ...", Style.WARNING));
      
      try
      {
        long startTime = System.currentTimeMillis();
        
        startInternal();
        // RUNNING is set only after startInternal returns; a waitForShutdown call made while still
        // STARTING returns at once.
        changeState(ServerState.STARTING, ServerState.RUNNING);
        
        // The measured time covers startInternal and the state change, not the server info and
        // banner printed before startTime is taken.
        long startUpDuration = System.currentTimeMillis() - startTime;
        outPrintlnAndLogInfo(new StyledText(serverName+" is running and ready to serve. ["+startUpDuration+"ms]", Style.SUCCESSFUL));
        System.out.println("Type 'shutdown' and confirm with ENTER to stop the running engine instance");
      }
      catch (Exception ex)
      {
        System.err.println(new StyledText("Error while starting " + serverName, Style.ERROR));
        
        if (ex instanceof LicenceException || ex instanceof RuntimeLicenceException)
        {
          // Licence failures get an empty stack trace, so both the console and the fatal log entry
          // show only the message.
          ex.setStackTrace(new StackTraceElement[0]);
          System.err.println(new StyledText("Licence check failed: "+ex.getLocalizedMessage(), Style.ERROR));
          LOGGER.fatal("Could not start {0}, because licence check failed: {1}", ex, serverName, ex.getLocalizedMessage());
        }
        else
        {
          System.err.println(new StyledText(ExceptionUtils.getStackTrace(ex), Style.ERROR));
          LOGGER.fatal("Error while starting {0}", ex, serverName);
        }
        
        changeState(ServerState.STARTING, ServerState.STOPPED);
        throw ex;
      }
      catch (Throwable ex)
      {
        errPrintlnAndLogFatal("Error during starting " + serverName, ex);
        changeState(ServerState.STARTING, ServerState.STOPPED);
        throw new Exception(ex);
      }
    }
    else
    {
      throw new IllegalStateException("Could not start server because server is not in state STOPPED (state=" + state + ")");
    }
  }

  private static String currentDateTime()
  {
    return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
  }
  

  /**
   * Only legal from RUNNING. The finally block sets STOPPED even when stopInternal throws, so
   * waitForShutdown callers are always released; checked exceptions and Errors are wrapped in
   * RuntimeException because stop declares none.
   */
  public void stop()
  {
    if (changeState(ServerState.RUNNING, ServerState.STOPPING))
    {
      try
      {
        outPrintlnAndLogInfo(new StyledText("Stopping " + serverName + " ...", Style.WARNING));
        
        stopInternal();
        
        outPrintlnAndLogInfo(new StyledText(serverName + " is stopped.", Style.SUCCESSFUL));
      }
      catch (RuntimeException ex)
      {
        errPrintlnAndLogFatal("Error stopping " + serverName, ex);

        throw ex;
      }
      catch (Throwable ex)
      {
        errPrintlnAndLogFatal("Error stopping " + serverName, ex);

        throw new RuntimeException(ex);
      }
      finally
      {
        changeState(ServerState.STOPPING, ServerState.STOPPED);
      }
    }
    else
    {
      throw new IllegalStateException("Could not stop server because server is not in state RUNNING (state=" + state + ")");
    }
  }


  /**
   * The log receives the raw text of the message, while the console receives the StyledText object
   * itself.
   */
  protected static void outPrintlnAndLogInfo(StyledText message)
  {
    LOGGER.info(message.toRawText());
    System.out.println(message);
  }

  private static void errPrintlnAndLogFatal(String message, Throwable th)
  {
    System.err.println(new StyledText(message, Style.ERROR));
    System.err.println(new StyledText(ExceptionUtils.getStackTrace(th), Style.ERROR));
    LOGGER.fatal(message, th);
  }

  
  protected abstract void startInternal() throws Exception;
  
  protected abstract void stopInternal() throws Exception;


  /**
   * args[0] is the command and args[1] the optional instance name. Returns true only for no
   * arguments, start, startdaemon or maintenance, and then only when the instance was STOPPED and
   * the ServerStopperServer started.
   */
  protected boolean handleArguments(String[] args)
  {
    normalizeArgs(args);

    if (args.length >= 2)
    {
      serverInstanceName = args[1];
    }

    ServerStopperClient serverStopperClient = new ServerStopperClient(serverName, serverInstanceName);
    ServerState currentState = serverStopperClient.getServerState();
    // The client's server file is removed only when the instance reports STOPPED; every other
    // state keeps it.
    if (currentState == ServerState.STOPPED)
    {
      serverStopperClient.deleteServerFile();
    }
    
    LOGGER.debug("State of {0} is {1}", serverName, currentState) ;

    if (args.length == 0)
    {
      LOGGER.debug("Starting {0} without args", serverName);
      return startEngine(currentState);
    }
    else if (hasIncorrectArgumentLength(args))
    {
      LOGGER.debug("count of arguments is incorrect");
      printHelp();
    }
    else
    {
      String engineCommand = args[0].toLowerCase();
      LOGGER.debug("engine command {0}", engineCommand);
      
      switch (engineCommand) 
      {
        case START_COMMAND:
          // The && means the console listener is started only when startEngine succeeds;
          // listenToConsole always returns true.
          return startEngine(currentState) && listenToConsole();
        // startdaemon starts the same way, but does not listen to the console.
        case STARTDAEMON_COMMAND:
          return startEngine(currentState);

        case STOP_COMMAND:
          stopEngine(serverStopperClient);
          break;

        case STOPDAEMON_COMMAND:
          stopDaemonEngine(serverStopperClient);
          break;

        case STATUS_COMMAND:
          printState(currentState);
          break;

        case MAINTENANCE_COMMAND:
          // The flag is set before startEngine, so it stays set even if the start is refused.
          enableMaintenance();
          return startEngine(currentState);

        default:
          printHelp();
          break;
      }
    }
    
    return false;
  }

  
  private static boolean hasIncorrectArgumentLength(String[] args)
  {
    return args.length < 1 || args.length > 2;
  }
  

  /**
   * STARTING and STOPPING print as warnings, RUNNING as successful, and any other state as an
   * error.
   */
  private void printState(ServerState currentState)
  {
    Style style = Style.DEFAULT;
    switch (currentState)
    {
      case STARTING:
      case STOPPING:
        style = Style.WARNING;
        break;
        
      case RUNNING:
        style = Style.SUCCESSFUL;
        break;
        
      default:
        style = Style.ERROR;
        break;
    }
    
    System.out.println(new StyledText(currentState.toString(), style));
  }


  /**
   * Sends the stop request and returns without waiting; the result of stopServer only selects the
   * message.
   */
  private void stopEngine(ServerStopperClient serverStopperClient)
  {
    if (serverStopperClient.stopServer())
    {
      System.out.println(new StyledText(serverName+" is stopping", Style.SUCCESSFUL));
    }
    else
    {
      System.out.println(new StyledText("Could not stop "+serverName+" because server is not in running state", Style.ERROR));
    }
  }


  private void stopDaemonEngine(ServerStopperClient serverStopperClient)
  {
    if (serverStopperClient.stopServer())
    {
      System.out.print(new StyledText(serverName+" is stopping ...", Style.WARNING));
      waitUntilStopped(serverStopperClient);
      System.out.println();
      System.out.println(new StyledText(serverName+" stopped", Style.SUCCESSFUL));
    }
    else
    {
      System.out.println(new StyledText("Could not stop "+serverName+" because server is not in running state", Style.ERROR));
    }
  }


  /**
   * Polls every 500 ms while the client reports STOPPING and prints one dot per poll. A stop
   * taking 1.2 s is seen as STOPPING at 0, 500 and 1000 ms and prints three dots. An interrupt
   * ends the wait early.
   */
  private void waitUntilStopped(ServerStopperClient serverStopperClient)
  {
    while (serverStopperClient.getServerState() == ServerState.STOPPING)
    {
      try
      {
        Thread.sleep(500);
        System.out.print(new StyledText(".", Style.WARNING));
      }
      catch (InterruptedException ex)
      {
        return;
      }
    }
  }


  /**
   * Refuses any state other than STOPPED, including STARTING and STOPPING. The ServerStopperServer
   * stored here is what waitForShutdownEvent and sendShutdownEvent use, so those need a successful
   * startEngine first. An IOException is printed and gives false.
   */
  private boolean startEngine(ServerState currentState)
  {
    if (currentState != ServerState.STOPPED)
    {
      LOGGER.error("{0} is already running (state={1})", serverName, currentState);
      System.err.println(new StyledText(serverName + " is already running (state=" + currentState + ")", Style.WARNING));
      return false;
    }

    serverStopperServer = new ServerStopperServer(this);
    try
    {
      serverStopperServer.startServer();
      return true;
    }
    catch (IOException ex)
    {
      ex.printStackTrace();
    }
    return false;
  }

  
  /**
   * The line 'shutdown' on the console stops the server, as printed after the start.
   */
  private boolean listenToConsole()
  {
    Thread listener = new Thread(() -> {
      Scanner console = new Scanner(System.in);
      // Reads until a line equal to "shutdown" after trimming (case-sensitive) or until input
      // ends; at end of input the thread finishes without stopping the server.
      while (console.hasNextLine())
      {
        if ("shutdown".equals(console.nextLine().trim()))
        {
          sendShutdownEvent();
          return;
        }
      }
    }, "Console shutdown listener");
    // Daemon, so this thread never keeps the JVM alive on its own.
    listener.setDaemon(true);
    listener.start();
    return true;
  }

  /**
   * Changes the array in place and only its first element, e.g. "--start" and "-start" both become
   * "start". An argument made only of dashes becomes empty and falls through to help.
   */
  private void normalizeArgs(String[] args)
  {
    if (args != null && args.length > 0 && args[0] != null)
    {
      while (args[0].startsWith("-"))
      {
        args[0] = args[0].substring(1);
      }
    }
  }
  
  
  protected void printHelp()
  {
    System.out.println("Options:");
    System.out.println(" "+new StyledText(START_COMMAND, Style.IMPORTANT)+
      " [instanceName]         Starts up the engine");
    System.out.println(" "+new StyledText(STARTDAEMON_COMMAND, Style.IMPORTANT)+
        " [instanceName]   Starts up the engine without listening to the console");
    System.out.println(" "+new StyledText(STOP_COMMAND, Style.IMPORTANT)+
        " [instanceName]          Stops the engine (engine will stop asynchronous)");
    System.out.println(" "+new StyledText(STOPDAEMON_COMMAND, Style.IMPORTANT)+
      " [instanceName]    Stops the engine (and wait until the engine has stopped)");
    System.out.println(" "+new StyledText(STATUS_COMMAND, Style.IMPORTANT)+
      " [instanceName]        Returns the status of the engine");
    System.out.println(" "+new StyledText(MAINTENANCE_COMMAND, Style.IMPORTANT)+
        " [instanceName]   Starts up the engine in maintenance mode");
  }

  
  public void redirectConsoleToFile()
  {
    new FileConsoleRedirector(serverInstanceName).redirect();
  }

  
  protected void installShutdownHook()
  {
    ServerShutdownHook.install(this);
  }
  

  /**
   * Blocks until sendShutdownEvent calls finishWaiting, for example from the console listener.
   */
  protected void waitForShutdownEvent()
  {
    serverStopperServer.waitForShutdownEvent();
  }
  

  public void sendShutdownEvent()
  {
    serverStopperServer.finishWaiting();
  }

  
  /**
   * Blocks while RUNNING or STOPPING and is woken by notifyAll in changeState; it returns
   * immediately in STOPPED or STARTING. On interrupt the flag is restored and the method returns
   * early.
   */
  public synchronized void waitForShutdown()
  {
    while (state == ServerState.RUNNING || state == ServerState.STOPPING)
    {
      try
      {
        this.wait();
      }
      catch (InterruptedException ex)
      {
        Thread.currentThread().interrupt();
 	return;
      }
    }
  }


  /**
   * A compare-and-set under this object's monitor: false leaves the state untouched, and each
   * successful change wakes every waiter.
   */
  private synchronized boolean changeState(ServerState from, ServerState to)
  {
    if (state != from)
    {
      return false;
    }
    else
    {
      state = to;
      notifyAll();
      return true;
    }
  }

  public boolean isMaintenance()
  {
	  return maintenance;
  }

  public void enableMaintenance()
  {
	  this.maintenance = true;
  }

  public String getServerName()
  {
    return serverName;
  }

  public String getServerInstanceName()
  {
    return serverInstanceName;
  }

  /**
   * just kill the whole process
   * @param exitCode the exit code of the process
   */
  public void destroyServerProcess(int exitCode)
  {
    // System.exit starts the JVM shutdown sequence, so registered shutdown hooks run before the
    // process ends.
    System.exit(exitCode);
  }

}
