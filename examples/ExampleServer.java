// Example: the caller's part of a server. A Server subclass with a name that does nothing while it
// runs; Server._main handles the commands. Run it with Java's single-file source launcher on the
// built classes (see the README):
//   java $FLAGS -cp "$CP" examples/ExampleServer.java start
import ch.veltavan.cli.StyledText;
import ch.veltavan.server.Server;

public class ExampleServer extends Server
{
  public ExampleServer()
  {
    // The name given here identifies this server to the Server base class.
    super("ExampleServer");
  }

  @Override
  public StyledText getServerInfo()
  {
    return new StyledText("Example server of the veltavan library");
  }

  /**
   * The empty start and stop bodies mean the server does no work while it runs.
   */
  @Override
  protected void startInternal()
  {
  }

  @Override
  protected void stopInternal()
  {
  }

  public static void main(String[] args)
  {
    // Command-line arguments such as start are passed on to _main unchanged.
    new ExampleServer()._main(args);
  }
}
