/*
 * Holds shared constants: numeric tunnel state codes, prefix and suffix selectors, string keys for
 * named settings, and the names of two helper scripts and their processes.
 */
package kpn.soft.dev.kpntunnel.util;

import android.annotation.SuppressLint;

/**
 * 常量配置类。
 *
 */
@SuppressLint("SdCardPath")
public class ConfigKeys {

	/**
	 * State codes run from 0 (idle) to 4 (error); none of these fields are final, so any code can
	 * reassign them.
	 */
	public static int stateIdle = 0;
	public static int stateStarting = 1;
	public static int stateRunning = 2;
	public static int stateStopping = 3;
	public static int stateError = 4;

	static public int encodedPrefix = 0;

	static public int encodedSuffix = 1;

	static public String payloadKey = "PAYLOAD";

	static public String remoteServerKey = "REMOTE_SERVER";

	static public String localPortKey = "LOCALPORT";

	static public String debugKey = "DEBUG";

	static public String routeKey = "ROUTE";

	static public String establishKey = "ESTABLISH";

	static public String wakelockKey = "WAKELOCK";

	static public String sshKey = "SSH";

	static public String requestBufferKey = "REQUEST_BUFFER";

	static public String receiveBufferKey = "RECEIVE_BUFFER";

	static public String lockPayloadKey = "LOCK_PAYLOAD";

	static public String lockRemoteKey = "LOCK_REMOTE";

	static public String lockSshServerKey = "LOCK_SSH_SERVER";

	static public String lockSshAccountKey = "LOCK_SSH_ACCOUNT";

	static public String exportMsgKey = "EXPORT_MSG";

	static public String ipFinderHistoryKey = "IP_FINDER_HISTORY";

	static public String ipFinderForceRootKey = "IP_FINDER_FORCE_ROOT";

	/**
	 * Each script name lines up by index with the process of the same stem, for example
	 * redsocks.sh and redsocks.
	 */
	final static public String[] scriptNames = {"redsocks.sh", "pdnsd.sh"};
	
	final static public String[] processNames = {"redsocks", "pdnsd"};

}
