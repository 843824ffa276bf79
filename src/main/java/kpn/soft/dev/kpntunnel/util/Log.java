package kpn.soft.dev.kpntunnel.util;

public class Log {

	private static LogSink infoSink;

	private static LogSink debugSink;

	/**
	 * Writes a message to the debug-level sink.
	 * 
	 * @param message
	 *            the message to log
	 */
	public static void log(String message) {
		if (debugSink != null)
			debugSink.write(message);
	}

	/**
	 * Logs an info string to the info-level sink.
	 * 
	 * @param message
	 *            the message to log
	 */
	public static void logBlock(String title, String message) {
		if (infoSink != null)
			infoSink.write("+ " + title + " +\n" + message);

	}

	/**
	 * Sets the sink for the info-level logging.
	 * 
	 * @param infoSink
	 *            the sink or null
	 */
	public static void setInfoSink(LogSink infoSink) {
		Log.infoSink = infoSink;
	}

	/**
	 * Sets the sink for the debug-level logging.
	 * 
	 * @param debugSink
	 *            the sink or null
	 */
	public static void setDebugSink(LogSink debugSink) {
		Log.debugSink = debugSink;
	}

}
