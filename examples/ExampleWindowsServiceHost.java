// Example: the service host's part (on Windows the native service runtime does it). It makes a
// WindowsServiceServer around a small Server, calls main(args), waits for ENTER on the console and
// then sends SERVICE_CONTROL_STOP. Each status the service reports goes to the native library; on
// Linux its stand-in (stubs/native) appends it to windows-stub/status/1.txt. See the README:
//   java $FLAGS -Djava.library.path=001_veltavan/target/native -cp "$CP" examples/ExampleWindowsServiceHost.java
import ch.veltavan.cli.StyledText;
import ch.veltavan.server.Server;
import ch.veltavan.server.win.WindowsService;
import ch.veltavan.server.win.WindowsServiceServer;

/**
 * Stands in for the host with a do-nothing server, so the only visible effect is the sequence of
 * status reports the wrapper sends under the fixed handle, from main until the stop control.
 */
public class ExampleWindowsServiceHost
{
  /** The handle the host gives the service for its status reports. */
  private static final long SERVICE_HANDLE = 1;

  public static void main(String[] args) throws Exception
  {
    // Both lifecycle hooks are empty, so starting and stopping cannot fail and every reported
    // status comes from the wrapper itself.
    Server server = new Server("ExampleService")
    {
      @Override
      public StyledText getServerInfo()
      {
        return new StyledText("Example service of the veltavan library");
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
    WindowsServiceServer service = new WindowsServiceServer(SERVICE_HANDLE, server)
    {
    };
    service.main(args);
    // Returns once any byte arrives, or with -1 at end of input, so a closed stdin sends the stop
    // at once.
    System.in.read();
    service.control(WindowsService.SERVICE_CONTROL_STOP);
  }
}
