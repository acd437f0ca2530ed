/*
 * A JVM shutdown hook that stops a running server and holds the JVM exit until the server is down.
 */
package ch.veltavan.server;

/**
 * Stops a running server when the JVM shuts down, e.g. on Ctrl+C or SIGTERM.
 */
class ServerShutdownHook extends Thread
{
  private final Server server;

  /**
   * Private, so install is the only way in; each install call registers another hook.
   */
  private ServerShutdownHook(Server server)
  {
    super("Server shutdown hook");
    this.server = server;
  }

  static void install(Server server)
  {
    Runtime.getRuntime().addShutdownHook(new ServerShutdownHook(server));
  }

  /**
   * Wakes the thread that waits for the shutdown event, which then stops the server, and waits
   * until it is stopped.
   */
  @Override
  public void run()
  {
    // A server that is not in RUNNING is left alone, and the hook returns at once.
    if (server.getState() == ServerState.RUNNING)
    {
      server.sendShutdownEvent();
      server.waitForShutdown();
    }
  }
}
