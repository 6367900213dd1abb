package uk.co.calvanex.system.util;

public class CommandLine {
	private static String[] commandLine;
	
	/**
	 * Set the Command line parameters
	 */
	public static void setCommandLine(String[] commandLine) {
		// The array itself is stored, not a copy. It is null until set.
		CommandLine.commandLine = commandLine;
	}
	
	/**
	 * Get the Command line parameters
	 * @return the command line parameters
	 */
	public static String[] getCommandLine() {
		return commandLine;
	}

}
