package ch.veltavan.util;

import java.io.IOException;
import java.text.MessageFormat;

import org.apache.commons.lang.NotImplementedException;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.SystemUtils;

public class WebBrowserUtil {

	private static final String WINDOWS_KILL_PROCESS_COMMAND = "taskkill /IM {0}";
	private static final String[] WINDOWS_WEB_BROWSER_PROCESSES = new String[]{"chrome.exe","iexplore.exe","firefox.exe", "safari.exe", "opera.exe"};
	private static final String[] WINDOWS_SHELL = new String[]{"cmd", "/c"};
	// MessageFormat takes '' for a quote and '{' '}' for braces: this gives awk '{print $2}', the PID column.
	private static final String LINUX_KILL_PROCESS_COMMAND = "kill `ps -ef|grep -i {0}|grep -v grep |awk '''{'print $2'}'''`"; 
	private static final String[] LINUX_SHELL = new String[]{"sh", "-c"};
	private static final String[] LINUX_WEB_BROWSER_PROCESSES = new String[]{"firefox","chrome","safari"};
	
	/**
	 * Only Windows and Linux are handled; any other OS throws NotImplementedException.
	 */
	public static void closeAllWebBrowserProcesses() throws IOException {
		if(SystemUtils.IS_OS_WINDOWS) {
			closeProcesses(WINDOWS_SHELL, WINDOWS_KILL_PROCESS_COMMAND, WINDOWS_WEB_BROWSER_PROCESSES);
		}
		else	if(SystemUtils.IS_OS_LINUX) {
			closeProcesses(LINUX_SHELL, LINUX_KILL_PROCESS_COMMAND, LINUX_WEB_BROWSER_PROCESSES);
		}
		else {
		      throw new NotImplementedException("Not implemented for OS " + SystemUtils.OS_NAME);
		}
		
	}

	/**
	 * exec starts each command in the shell without waiting for it to finish. An IOException from one launch
	 * stops the loop, so the remaining processes are not tried.
	 */
	private static void closeProcesses(String[] shell, String killCommand, String[] processes) throws IOException {
		for (String process : processes) {
	        String expandedKillCommand = MessageFormat.format(killCommand, process);
			Runtime.getRuntime().exec(ArrayUtils.add(shell, expandedKillCommand));
		}
	}
}
