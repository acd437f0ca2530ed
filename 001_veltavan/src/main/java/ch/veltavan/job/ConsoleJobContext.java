/*
 * Prints job names, progress and log messages to an output and an error stream, indenting each
 * line by the current nesting depth. A null stream suppresses what would go to it, so the silent
 * constructor prints nothing. The depth is shared mutable state: ConsoleExecutorVisitor raises it
 * before a composite's children and lowers it afterwards, and every print method reads it.
 * ConsoleJobLogger routes its messages through printMessage.
 */
package ch.veltavan.job;

import java.io.PrintStream;
import java.text.MessageFormat;

/**
 * This job context logs into the standard output and error streams to show progress
 * and results of jobs.
 *
 */
public class ConsoleJobContext extends JobContext
{
  private final PrintStream out;
  private final PrintStream err;
  private int subJobActionLevel = 0;

  public ConsoleJobContext(PrintStream out, PrintStream err)
  {
    this.out = out;
    this.err = err;
  }

  public ConsoleJobContext(boolean silent)
  {
    // Silent mode passes null for both streams, which every print method checks before writing.
    this(silent ? null : System.out, silent ? null : System.err);
  }

  public ConsoleJobContext()
  {
    this(false);
  }
     
  @Override
  public JobLogger getLogger()
  {
    // Each call returns a new logger bound to this context, so every logger shares the same
    // streams and depth.
    return new ConsoleJobLogger(this);
  }

  @Override
  public void progress(int current, int max, String msg, Object... args)
  {
    StringBuilder message = new StringBuilder();
    // A percentage is added only when both values are positive, so the -1 defaults and a current
    // of 0 print none; for example 3 of 8 gives 300 / 8 = 37 by integer division, printed as "37%
    // ".
    if ((current > 0) && (max > 0)) {
    	message.append(MessageFormat.format("{0, number, ###}% ", current * 100 / max));
    }
  	message.append(MessageFormat.format(msg, args));
    printMessage(message.toString(), false);
  }

  int getSubJobActionLevel()
  {
    return subJobActionLevel;
  }
  
  void increaseSubJobActionLevel()
  {
    subJobActionLevel++;
  }

  void decreaseSubJobActionLevel()
  {
    subJobActionLevel--;
  }
  
  void printJobName(String name)
  {
    if (out == null) {
    	return;
    }
    // One dash per nesting level; at level 2 a name "a\nb" prints "--> a", then "b" on the next
    // line after four spaces from printIndent.
    for (int pos = 0; pos < subJobActionLevel; pos++) 
    {
      out.print('-');	
    }
    out.print("> ");
    String[] lines = name.split("\n");
    for (int pos = 0; pos < lines.length; pos++) 
    {
    	if (pos > 0) {
        out.println();
        printIndent(false);
    	}
      out.print(lines[pos]);
    }
    out.println();
  }

  private void printIndent(boolean error)
  {
    // Indents by level + 2 spaces. When an error line is wanted but no error stream exists, the
    // spaces go to the output stream instead.
    for (int pos = 0; pos < subJobActionLevel + 2; pos++) 
    {
      if (error && (err != null)) {
				err.print(' ');
			} else if (out != null) {
				out.print(' ');
			}
    }
  }
  
  void printMessage(String message, boolean error)
  {
    for (String line : message.split("\n")) 
    {
      printIndent(error);
      // Error lines fall back to the output stream when err is null, matching printIndent.
      if (error && (err != null)) 
      {
      	err.println(line);
      } 
      else if (out != null)
      {
        out.println(line);
      }
    }
  }
  
  void printRollbackJobName(String name)
  {
    if (out == null) {
    	return;
    }
    for (int pos = 0; pos < subJobActionLevel; pos++) 
    {
      out.print('-');	
    }
    out.print("Rollback> ");
    String[] lines = name.split("\n");
    for (int pos = 0; pos < lines.length; pos++) 
    {
    	if (pos > 0) {
        out.println();
        // Continuation lines use a fixed eight-space indent, unlike printJobName, which follows
        // the depth.
        out.print("        ");
    	}
      out.print(lines[pos]);
    }
    out.println();
  }
}
