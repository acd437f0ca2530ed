/*
 * Base for command-line tools that report either through Swing dialogs or on the console. The
 * constructor strips one leading dash from each argument and passes the list to the overridable
 * readArgs. It then installs the system look and feel, so a subclass's argument handling runs
 * before the subclass's own field initializers and constructor body. The isDebug and
 * isGuiAvailable flags set by readArgs steer every later call to message, error and debug.
 * printHelpAndExit can end the process through System.exit.
 */
package ch.veltavan.util.jnlp;

import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

/**
 * Can be used to easily create hybrid applications that can be run from the console and from a GUI.
 * Method {@link #printHelp()} must be overridden to print detailed usage. Method {@link #readArgs(List)} can be overridden to process
 * application specific arguments. The default implementation recognizes the arguments nogui, debug and help
 * (case doesn't matter).
 */
public abstract class AbstractSimpleConsoleApplication
{
  private String messageTitle = "Message";
  private boolean isDebug = false;
  private boolean isGuiAvailable = true;
  /**
   * Set after the first attempt even when it failed, so a failing look and feel is never retried.
   */
  private boolean isLfSet = false;
  
  /**
   * Constructor for AbstractSimpleConsoleApplication
   * @param args the args as passed from main method
   * @param messageDialogTitle  title that appears on (error) message dialogs
   */
  protected AbstractSimpleConsoleApplication(String[] args, String messageDialogTitle)
  {
    this.messageTitle = messageDialogTitle;
    // readArgs must run before setLookAndFeel so that a nogui switch already suppresses the
    // look-and-feel change.
    readArgs(prepareArgs(args));
    setLookAndFeel();
  }    

  /**
   * @return true if debug outputs should be done (must be enabled by -debug argument)
   */
  protected boolean isDebug()
  {
    return this.isDebug;
  }

  /**
   * @return true if a GUI should be used to outputs messages and errors (can be disabled by -nogui argument)
   * Outputs will only be shown, if a GUI is really available; If java.awt.GraphicsEnvironment#isHeadless == true, no GUI
   * will be available.
   */
  protected boolean isGuiAvailable()
  {
    return this.isGuiAvailable;
  }

  /**
   * Sets the system look and feel. Has only effect if a GUI is available (and if not done before).
   * Can be called as often as desired.
   */
  protected void setLookAndFeel()
  {
    // do it only once 
    if (!this.isLfSet && this.isGuiAvailable && !GraphicsEnvironment.isHeadless())
    {
      try
      {
        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
      }
      catch (Exception ex)
      {
        // debug prints here because readArgs has already set isDebug.
        debug("Could not set system look-and-feel: " + ex);
      }
      this.isLfSet = true;
    } 
  }
  
  /**
   * Removes optional (leading) dashes from args.
   * @param args
   * @return prepared args.
   */
  private List<String> prepareArgs(String[] args)
  {
    List<String> preparedArgs = new ArrayList<String>();
    // Only one dash is removed: "-nogui" becomes "nogui", but "--nogui" becomes "-nogui" and
    // matches no switch.
    String DASH = "-";
    
    for (int i = 0; i < args.length; i++)
    {
      if (args[i].startsWith(DASH))
      {
        preparedArgs.add(args[i].substring(DASH.length()));
      }
      else
      {
        preparedArgs.add(args[i]);
      }
    }
    return preparedArgs;
  }

  /**
   * Reads simple switches.
   * Overriding methods should remove the args that have been read.
   * @param args the list of args passed to the constructor (may be empty)
   * (Leading minus signs '-' have already been removed!)
   */
  protected void readArgs(List<String> args)
  {
    // Starts from the environment, so a headless JVM never gets a GUI; the nogui switch can only
    // turn it off, never on.
    this.isGuiAvailable = !GraphicsEnvironment.isHeadless();

    // Iterates over a copy because matched switches are removed from args inside the loop, which
    // would break iteration over args itself; arguments that are not switches stay in args for
    // overriding methods.
    for (String arg : new ArrayList<String>(args))
    {
      if ("help".equalsIgnoreCase(arg))
      {
        // help prints the usage and exits, so arguments after it are never examined.
        printHelpAndExit(true, true);
      }
      else if ("nogui".equalsIgnoreCase(arg))
      {
        this.isGuiAvailable = false;
        args.remove(arg);
      }
      else if ("debug".equalsIgnoreCase(arg))
      {
        this.isDebug = true;
        args.remove(arg);
      }
    }
  }

  /**
   * Shows an error message or prints it to stderr. Also forces that a nice look&feel is set.
   * @param msg
   */
  protected void error(String msg)
  {
    message(msg, JOptionPane.ERROR_MESSAGE, "Error");
  }

  /**
   * Shows a message or prints it to stdout/stderr. Also forces that a nice look&feel is set.
   * @param msg
   * @param titleExt the extension of the title of the message dialog; use to distinguish the message type.
   */
  protected void message(String msg, int messageType, String titleExt)
  {
    setLookAndFeel();
    // Really show dialogs?
    if (this.isGuiAvailable && !GraphicsEnvironment.isHeadless())
    {
      String title = this.messageTitle + " : " + titleExt;
      JOptionPane.showMessageDialog(null, msg, title, messageType);
    }
    else
    {
      // Only ERROR_MESSAGE goes to stderr; every other message type goes to stdout.
      switch (messageType)
      {
        case JOptionPane.ERROR_MESSAGE:
          System.err.println(msg);
          break;
          
        default:
          System.out.println(msg);
      } 
    }
  }
  
  /**
   * Prints debug output if isDebug() == true.
   * @param msg
   */
  protected void debug(String msg)
  {
    if (this.isDebug) System.out.println(msg);
  }
  
  /**
   * Optionally prints help and optionally calls System.exit.
   * @param printHelp
   * @param doExit
   */
  protected void printHelpAndExit(boolean printHelp, boolean doExit)
  {
    if (printHelp) printHelp();
    // The exit status is 1 in every case, including an explicit help request.
    if (doExit)    System.exit(1);
  }
  
  /** 
   * Hook method that gets called when help should be printed (via command line when args have been parsed, or
   * via GUI).
   * Should print a detailed help using System.out.println!
   */
  protected abstract void printHelp();
  
}
