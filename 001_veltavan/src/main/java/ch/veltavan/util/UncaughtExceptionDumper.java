package ch.veltavan.util;

/**
 * This class dumps uncaught exceptions to stderr.
 */
public class UncaughtExceptionDumper implements UncaughtExceptionListener  
{
	/**
	 * Installs the uncaught exception dumper.
	 */
	public static void installUncaughtExceptionDumper()
	{
		UncaughtExceptionPublisher.getUncaughtExceptionPublisher().addUncaughtExceptionListener(new UncaughtExceptionDumper());
	}

	/**
	 * Called if an uncaught exception happens.
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable uncaughtException) 
	{
		// AssertionErrors get their own heading. Both branches print the thread and the stack
		// trace to System.err.
		if (uncaughtException instanceof AssertionError)
		{
			 System.err.print("Assertion failed in thread ") ;
			 System.err.println(thread);
			 uncaughtException.printStackTrace();
		}
		else
		{
			System.err.print("Uncaught Exception in thread ") ;
			System.err.println(thread);
			uncaughtException.printStackTrace();
		}
	}

	/**
	 * The main method tests the uncaught exception dumper.
	 */
    public static void main(String[] argv) throws java.lang.Exception
    {
    	installUncaughtExceptionDumper();
    	// This fails only with assertions enabled (-ea); otherwise the Exception below is thrown.
    	assert "blah".equals("test");
    	throw new Exception("Test");
    }
}
