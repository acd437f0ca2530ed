/*
 * Server states with fixed integer codes 0 to 3, and a lookup from a code back to its state.
 */
package ch.veltavan.server;

/**
 * The states of a {@link Server}; the code of each is what the server stopper sends over its
 * control port.
 */
public enum ServerState
{
  STOPPED(0),
  STARTING(1),
  RUNNING(2),
  STOPPING(3);

  private final int state;

  private ServerState(int state)
  {
    this.state = state;
  }

  /**
   * @return the code sent over the control port
   */
  public int getState()
  {
    return state;
  }

  /**
   * @param state a code sent over the control port
   * @return its state, or STOPPED for an unknown code
   */
  public static ServerState valueOf(int state)
  {
    // Linear search over the four states; an unknown code such as 7 yields STOPPED rather than an
    // error. The method overloads the generated valueOf(String).
    for (ServerState serverState : values())
    {
      if (serverState.state == state)
      {
        return serverState;
      }
    }
    return STOPPED;
  }
}
