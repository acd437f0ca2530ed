/*
 * Java side of a native library for Windows cluster resources. Static native methods read cluster
 * data and register resource types and administration extension DLLs. Instances wrap a native
 * resource handle returned by createResource, openResource or getResources, and release and
 * finalize both free it through the native close. main prints cluster information and then
 * optionally runs one command.
 */
package ch.veltavan.server.win;

import java.io.File;

public class WindowsClusterResourceHandler
{
	static
	{
		// Loading the library in the static initializer means it is loaded before any native
		// method here can run. If the library cannot be found, class loading fails with
		// UnsatisfiedLinkError.
		System.loadLibrary("JavaWindowsClusterResourceHandler");
	}

	/**
	 * Native handle for one resource. Because the constructor is private, instances only come from
	 * this class's native methods.
	 */
	private long resourceHandle;
	private String name;

	private WindowsClusterResourceHandler(
		long _resourceHandle,
		String _name)
	{
		resourceHandle = _resourceHandle;
		name = _name;
	}

	public static native String getClusterName();

	public static native boolean isResourceTypeRegistered(String resourceTypeName);

	public static native void registerResourceType(
		String resourceTypeName,
		File resourceDll)
		throws Exception;

	public static native void unregisterResourceType(String resourceTypeName) throws Exception;

	public static native void registerResourceAdministrationExtensionDll(File adminExtDll)
		throws Exception;

	public static native void unregisterResourceAdministrationExtensionDll(File adminExtDll)
		throws Exception;

	public static native String[] getClusterNodes();

	public static native String[] getClusterGroups();

	public static native WindowsClusterResourceHandler createResource(
		String name,
		String resourceType,
		String group,
		boolean separateMonitor)
		throws Exception;

	public native void delete() throws Exception;

	public static native WindowsClusterResourceHandler openResource(String name)
		throws Exception;

	public static native WindowsClusterResourceHandler[] getResources()
		throws Exception;

	public native void online() throws Exception;

	public native void offline() throws Exception;

	/* Cluster resource state.  */
	public static final int INHERITED = 0;
	public static final int INITIALIZING = 1;
	public static final int ONLINE = 2;
	public static final int OFFLINE = 3;
	public static final int FAILED = 4;
	/**
	 * The pending codes build on 128: ONLINE_PENDING is 128 + 1 and OFFLINE_PENDING is 128 + 2.
	 */
	public static final int PENDING = 128;
	public static final int ONLINE_PENDING = 129;
	public static final int OFFLINE_PENDING = 130;

	public native int getState() throws Exception;

	/**
	 * An exception from getState and any code outside the listed constants both fall through to
	 * "Unknown", e.g. a code of 5.
	 */
	public String getStateName()
	{
		try
		{
			int state = getState();
			switch (state)
			{
			case WindowsClusterResourceHandler.INHERITED :
				return "Inherited";
			case WindowsClusterResourceHandler.INITIALIZING :
				return "Initializing";
			case WindowsClusterResourceHandler.ONLINE :
				return "Online";
			case WindowsClusterResourceHandler.OFFLINE :
				return "Offline";
			case WindowsClusterResourceHandler.FAILED :
				return "Failed";
			case WindowsClusterResourceHandler.PENDING :
				return "Pending";
			case WindowsClusterResourceHandler.ONLINE_PENDING :
				return "Online Pending";
			case WindowsClusterResourceHandler.OFFLINE_PENDING :
				return "Offline Pending";
			default :
				{
				}
			}
		}
		catch (Exception e)
		{
		}
		return "Unknown";
	}

	public native String getNodeName() throws Exception;

	public native String getGroupName() throws Exception;

	public native String getResourceTypeName()
		throws Exception;

	public String getName()
	{
		return name;
	}

	/**
	 * close is private, so this is the public way to free the handle. finalize also calls close,
	 * so one instance may reach close twice.
	 */
	public void release()
	{
		close();
	}

	private native void close();

	public native void setProperty(
		String name,
		String value)
		throws Exception;

	protected void finalize() throws Throwable
	{
		close();
	}

	/**
	 * Builds "name [Node: n, State: s]". A failed node lookup leaves "???" and a failed state
	 * lookup shows "Unknown", so these native calls never make toString throw an Exception.
	 */
	public String toString()
	{
		String nodeName = "???";
		StringBuffer stringBuffer = new StringBuffer(30);
		try
		{
			nodeName = getNodeName();
		}
		catch (Exception ex)
		{
		}

		stringBuffer.append(getName());
		stringBuffer.append(" [Node: ");
		stringBuffer.append(nodeName);
		stringBuffer.append(", State: ");
		stringBuffer.append(getStateName());
		stringBuffer.append("]");

		return stringBuffer.toString();
	}

	public static void main(String[] args)
	{
		boolean showHelp = false;
		try
		{
			{
				String[] nodes;
				System.out.println("Cluster information:");
				System.out.println("--------------------");
				System.out.print("Cluster Name:   ");
				System.out.println(getClusterName());
				System.out.print("Cluster Nodes:  ");

				// The same array variable is reused for the group names below. A null array prints
				// nothing after the label.
				nodes = getClusterNodes();
				if (nodes != null)
				{
					for (int pos = 0; pos < nodes.length; pos++)
					{
						System.out.print(nodes[pos]);
						if (pos + 1 < nodes.length)
						{
							System.out.print(", ");
						}
					}
				}

				System.out.println();

				System.out.print("Cluster Groups:  ");
				nodes = getClusterGroups();
				if (nodes != null)
				{
					for (int pos = 0; pos < nodes.length; pos++)
					{
						System.out.print(nodes[pos]);
						if (pos + 1 < nodes.length)
						{
							System.out.print(", ");
						}
					}
				}
				System.out.println();
				System.out.println();

				System.out.println("Cluster Resources:");
				System.out.println("------------------");
				WindowsClusterResourceHandler[] resources = getResources();
				for (int pos = 0; pos < resources.length; pos++)
				{
					System.out.print(resources[pos].getName());
					System.out.print(": ");
					System.out.print(resources[pos].getResourceTypeName());
					System.out.print(", ");
					System.out.print(resources[pos].getGroupName());
					System.out.print(", ");
					System.out.print(resources[pos].getNodeName());
					System.out.print(", ");
					System.out.println(resources[pos].getState());
					// Each handle is freed right after its line is printed rather than waiting for
					// finalization.
					resources[pos].release();
				}
				// The branch is chosen by argument count first. Three or more arguments accept
				// only registerType, so "unregisterType T extra" lands here and shows help.
				if (args.length >= 3)
				{
					if (args[0].equalsIgnoreCase("registerType"))
					{
						registerResourceType(args[1], new File(args[2]));
					}
					else
					{
						showHelp = true;
					}
				}
				else if (args.length >= 2)
				{
					if (args[0].equalsIgnoreCase("unregisterType"))
					{
						unregisterResourceType(args[1]);
					}
					else if (args[0].equalsIgnoreCase("unregisterAdminExt"))
					{
						unregisterResourceAdministrationExtensionDll(
							new File(args[1]));
					}
					else if (args[0].equalsIgnoreCase("registerAdminExt"))
					{
						registerResourceAdministrationExtensionDll(
							new File(args[1]));
					}
					else
					{
						showHelp = true;
					}
				}
				else if (args.length != 0)
				{
					// A single argument matches no command and only shows help. No arguments just
					// prints the information.
					showHelp = true;
				}
			}
			if (showHelp)
			{
				System.out.println(
					"java ch.veltavan.server.win.WindowsClusterResourceHandler [Options]");
				System.out.println("Options:");
				System.out.println("- registerType resourceTypeName resourceDllPath");
				System.out.println("- unregisterType resourceTypeName");
				System.out.println(
					"- registerAdminExt resourceAdminExtDllPath");
				System.out.println(
					"- unregisterAdminExt resourceAdminExtDllPath");
			}
		}
		catch (Exception ex)
		{
			// An exception from any native call, even during the listing, ends the run here, so no
			// command is executed afterwards.
			ex.printStackTrace();
		}
	}
}
