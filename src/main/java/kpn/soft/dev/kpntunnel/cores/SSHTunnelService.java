package kpn.soft.dev.kpntunnel.cores;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.RingtoneManager;
import android.net.Uri;
import android.net.VpnService;
import android.os.Handler;
import android.os.IBinder;
import android.util.Base64;
import android.support.v4.app.NotificationCompat;

import com.trilead.ssh2.Connection;
import com.trilead.ssh2.ConnectionMonitor;
import com.trilead.ssh2.DynamicPortForwarder;
import com.trilead.ssh2.HTTPProxyData;
import com.trilead.ssh2.InteractiveCallback;
import com.trilead.ssh2.KnownHosts;
import com.trilead.ssh2.ServerHostKeyVerifier;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kpn.soft.dev.kpntunnel.App;
import kpn.soft.dev.kpntunnel.util.Log;
import kpn.soft.dev.kpntunnel.util.NetUtils;
import kpn.soft.dev.kpntunnel.util.RootShell;

import phiexpe.ivan.vpn.R;

public class SSHTunnelService extends Service implements ConnectionMonitor, ServerHostKeyVerifier, InteractiveCallback, StateListener, VpnProvider {
	private final String tag = "SAMPLE TUNNEL";

	private Connection connection = null;

	boolean connected = false;
	boolean globalProxyOn = false;
	private DynamicPortForwarder socksForwarder = null;
	private PortForwarder forwarder = null;

	/**
	 * Weak so this static field does not keep a destroyed service alive; isRunning reads it.
	 */
	private static WeakReference instance = null;

	/**
	 * Gate for reconnecting: a lost link or the Reconnect action starts a new attempt only while
	 * it is set, and reconnect clears it so a second trigger does nothing.
	 */
	boolean reconnectPending = false;
	private BroadcastReceiver reconnectReceiver = null;
	private Thread connectThread = null;
	boolean socksRunning = false;

	private NotificationCompat.Builder notification;

	@SuppressLint("HandlerLeak")
	Handler handler = new ServiceHandler(this);

	/**
	 * Rebuilds the single foreground notification (id 391996) for a status text; actions are
	 * cleared each time so the Reconnect button appears at most once.
	 */
	private void showNotification(String status, boolean useReconnect) {
		notification.mActions.clear();
		notification.setContentText(status);
		notification.setTicker(status);
		notification.setOngoing(true);
		notification.setSound((Uri) null);
		notification.setAutoCancel(false);
		if(useReconnect) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("RECONNECT_SSHTUNNEL");
			reconnectReceiver = new ReconnectReceiver(this);
			registerReceiver(reconnectReceiver, intentFilter);
			// One-shot broadcast: tapping it sends RECONNECT_SSHTUNNEL to the receiver registered
			// just above.
			notification.addAction(R.drawable.ic_reconnect_notification,
				"Reconnect",
				PendingIntent.getBroadcast(this, 391997, new Intent("RECONNECT_SSHTUNNEL"), PendingIntent.FLAG_ONE_SHOT));
			if(App.isSshSound()) {
				notification.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			}
		}
		startForeground(391996, notification.build());
	}

	/**
	 * Is Running
	 *
	 * @return boolean
	 */
	public static boolean isRunning() {
		boolean result = false;
		// A reference whose service has been collected is dropped here, so later calls skip the
		// lookup.
		if(instance != null) {
			final SSHTunnelService service = (SSHTunnelService) instance.get();
			if(service != null) {
				result = true;
			} else {
				instance = null;
			}
		}
		return result;
	}

	/**
	 * Init Instance
	 */
	private void setInstance() {
		instance = new WeakReference<>(this);
	}

	/**
	 * Clear Instance
	 */
	private void clearInstance() {
		instance = null;
	}

	/**
	 * Reconnect
	 */
	private void reconnect() {
		// Reports state 1 (Reconnecting) and starts a fresh connect thread, once per set of the
		// gate.
		if(reconnectPending) {
			reconnectPending = false;
			StateNotifier.notifyState(1);
			Log.logBlock(tag, "Reconnecting SAMPLE TUNNEL Core");
			startConnectThread();
		}
	}

	/**
	 * Connect
	 */
	final boolean connectSsh() {
		boolean result = true;
		try {
			// The setting is in seconds, e.g. 15 becomes 15000 ms, used both as connect and
			// key-exchange timeout.
			final int timeout = App.getSshTimeout() * 1000;
			connection = new Connection(App.getSshHost(), App.getSshPort());
			// The SSH link is made through an HTTP proxy on the local port, so that proxy must
			// already be listening.
			final HTTPProxyData proxy = new HTTPProxyData("127.0.0.1", App.getLocalPort());
			connection.setProxyData(proxy);
			connection.addConnectionMonitor(this);
			if(App.isSshCompression()) {
				connection.setCompression(true);
				Log.logBlock(tag, "SAMPLE TUNNEL compression enabled");
			}
			connection.connect(this, timeout, timeout);
		} catch(Exception e) {
			String errMsg = e.getMessage();
			// With the server locked, the exception text is replaced by a fixed message in the
			// log.
			if(App.isLockSshServer()) {
				errMsg = "There was problem during connect to ssh server";
			}
			Log.logBlock(tag, errMsg);
			result = false;
		}
		return result;
	}

	/**
	 * Authenticate
	 */
	final boolean authenticate() {
		try {
			// At most two rounds; each tries "none", then password and keyboard-interactive when
			// the server offers them, stopping at the first success.
			int c = 0;
			while(!connection.isAuthenticationComplete() && c < 2) {
				c++;
				if(connection.authenticateWithNone(App.getSshUsername())) {
					Log.logBlock(tag, "Authenticate with none");
					break;
				}
				if(connection.isAuthMethodAvailable(App.getSshUsername(), "password")) {
					if(connection.authenticateWithPassword(App.getSshUsername(), App.getSshPassword())) {
						Log.logBlock(tag, "Authenticate with password");
						break;
					}
				}
				if(connection.isAuthMethodAvailable(App.getSshUsername(), "keyboard-interactive")) {
					if(connection.authenticateWithKeyboardInteractive(App.getSshUsername(), this)) {
						Log.logBlock(tag, "Authenticate with keyboard-interactive");
						break;
					}
				}
			}
			// Success is read from the connection, not from the loop, so running out of rounds
			// returns false.
			if(connection.isAuthenticationComplete()) {
				return true;
			} else {
				Log.logBlock(tag, "No authenticate method are supported, invalid username or invalid password");
			}
		} catch(Exception e) {
			String errMsg = e.getMessage();
			if(App.isLockSshServer()) {
				errMsg = "There was problem during authenticate to ssh server";
			}
			Log.logBlock(tag, errMsg);
		}
		return false;
	}

	/**
	 * Start SOCKS Forwarder
	 */
	final boolean startSocksForwarder() {
		boolean result;
		try {
			// A failure to bind the local SOCKS port is logged and reported as false.
			socksForwarder = connection.createDynamicPortForwarder(App.getSshSocksPort());
			Log.logBlock(tag, "Socks forwarder listening to 127.0.0.1:" + App.getSshSocksPort());
			result = true;
		} catch(Exception e) {
			Log.logBlock(tag, e.getMessage());
			result = false;
		}
		return result;
	}

	/**
	 * Tear Down
	 */
	private void teardown() {
		// Unregisters the reconnect receiver, sends message 0 to the handler while
		// Tun2SocksService runs, and stops the global proxy; the SSH connection itself stays open
		// for disconnect.
		if(reconnectReceiver != null) {
			unregisterReceiver(reconnectReceiver);
			reconnectReceiver = null;
		}
		if(Tun2SocksService.isRunning()) {
			handler.sendEmptyMessage(0);
		}
		stopGlobalProxy();
	}

	/**
	 * Disconnect
	 */
	final void disconnect() {
		// Closes port forwards, the SOCKS forwarder, the connection, then interrupts the connect
		// thread; close errors are ignored and each guard is cleared first, so a repeated call
		// does nothing more.
		if(forwarder != null) {
			forwarder.stopForwarding();
			forwarder = null;
		}
		if(socksRunning) {
			socksRunning = false;
			try {
				socksForwarder.close();
			} catch(Exception ignore) {
			}
			socksForwarder = null;
		}
		if(connected) {
			connected = false;
			try {
				connection.close();
			} catch(Exception ignore) {
			}
			connection = null;
		}
		if(connectThread != null) {
			connectThread.interrupt();
			connectThread = null;
		}
	}

	/**
	 * Start Forwarding
	 */
	final void startForwarding() {
		final String forwardConfig = App.getPortForwardConfig();
		// An empty config means no extra forwards, and forwarder stays null.
		if(!forwardConfig.equals("")) {
			forwarder = new PortForwarder(connection, forwardConfig);
			forwarder.start();
		}
	}

	/**
	 * Start Connect Thread
	 */
	private void startConnectThread() {
		connectThread = new ConnectThread(this);
		connectThread.start();
	}

	/**
	 * Start Global Proxy
	 */
	final boolean startGlobalProxy() {
		RootShell rootShell = new RootShell();
		final List exec = new ArrayList<>();
		if(rootShell.checkRoot(true)) {
			if(App.isSshDns()) {
				String upstreamDns = (App.isSshEnableDns() ? App.getSshPrimaryDns() : "1.1.1.1")
					+ " " + (App.isSshEnableDns() ? App.getSshSecondaryDns() : "1.0.0.1");
				exec.add("/data/data/" + getPackageName() + "/files/pdnsd.sh start 127.0.0.1 " + upstreamDns);
			}
			exec.add("/data/data/" + getPackageName() + "/files/redsocks.sh start " + App.getSshSocksPort());
			// Rules apply in order: loopback traffic and TCP DNS return untouched before all other
			// TCP is redirected to port 8394; with SSH DNS on, UDP DNS goes to port 8395.
			exec.add("iptables -t nat -A OUTPUT -d 127.0.0.1 -j RETURN");
			exec.add("iptables -t nat -A OUTPUT -p tcp --dport 53 -j RETURN");
			exec.add("iptables -t nat -A OUTPUT -p tcp -j REDIRECT --to-ports 8394");
			if(App.isSshDns()) {
				exec.add("iptables -t nat -A OUTPUT -p udp --dport 53 -j REDIRECT --to-ports 8395");
			}
			// All commands run in one root call, and success is judged once for the whole batch.
			rootShell.runAsRoot(exec);
			if(rootShell.isSuccess()) {
				Log.logBlock("Global Proxy", "Global proxy started");
				return true;
			} else {
				rootShell.logStderr();
				Log.logBlock("Global Proxy", "Failed start global proxy");
				return false;
			}
		} else {
			Log.logBlock("Global Proxy", "Global proxy need root access");
			return false;
		}
	}

	/**
	 * Stop Global Proxy
	 */
	private void stopGlobalProxy() {
		// Runs its cleanup once per set of globalProxyOn; flushing the nat OUTPUT chain removes
		// every rule in it, not only those added above.
		if(globalProxyOn) {
			globalProxyOn = false;
			final RootShell rootShell = new RootShell();
			final List exec = new ArrayList<>();
			exec.add("iptables -t nat -F OUTPUT");
			exec.add("/data/data/" + getPackageName() + "/files/redsocks.sh stop");
			if(App.isSshDns()) {
				exec.add("/data/data/" + getPackageName() + "/files/pdnsd.sh stop");
			}
			rootShell.runAsRoot(exec);
			rootShell.logStdout();
			Log.logBlock("Global Proxy", "Global proxy stopped");
		}
	}

	@Override
	public void onStateChanged(int state) {
		// 0 Connecting, 1 Reconnecting, 2 Connection Lost, 3 to 5 the connected modes; only
		// connected states offer Reconnect and the optional sound.
		if(state == 0) {
			showNotification("Connecting", false);
		} else if(state == 1) {
			showNotification("Reconnecting", false);
		} else if(state == 2) {
			showNotification("Connection Lost", false);
		} else if(state == 3) {
			showNotification("Connected (Socks5)", true);
		} else if(state == 4) {
			showNotification("Connected (Global Proxy)", true);
		} else if(state == 5) {
			showNotification("Connected (VPN Service)", true);
		}
	}

	@Override
	public void connectionLost(Throwable reason) {
		// Reports state 2, waits a second and tears down the proxy side; only with a reconnect
		// pending are the connection objects closed here and a new attempt started, otherwise
		// onDestroy closes them.
		Log.logBlock(tag, reason.getMessage());
		StateNotifier.notifyState(2);
		try {
			Thread.sleep(1000);
		} catch(Exception ignore) {
		}
		teardown();
		if(reconnectPending) {
			disconnect();
			reconnect();
		}
	}

	@Override
	public boolean verifyServerHostKey(String hostname, int port, String algorithm, byte[] keyData) throws Exception {
		// Known hosts are keyed by "host:port", e.g. "host:22", so the same host on another port
		// is checked separately.
		String allow = hostname + ":" + String.valueOf(port);
		Log.logBlock(tag,
			"Hostname: " + (App.isLockSshServer() ? NetUtils.maskString(allow) : allow) +
				"\nKey Algorithm: " + algorithm +
				"\nFingger Print: " + KnownHosts.createHexFingerprint(algorithm, keyData)
		);
		// The first key a host and port show is kept with the SSH preferences (so resetting them
		// forgets it); a different key later is refused.
		final String knownHosts = App.getPreferences().getString("SSH_KNOWN_HOSTS", "");
		final int verdict = new KnownHosts(knownHosts.toCharArray()).verifyHostkey(allow, algorithm, keyData);
		if(verdict == KnownHosts.HOSTKEY_IS_NEW) {
			App.getPreferences().edit().putString("SSH_KNOWN_HOSTS", knownHosts + allow + " " + algorithm + " "
				+ Base64.encodeToString(keyData, Base64.NO_WRAP) + "\n").apply();
		}
		// A new key is stored and accepted, a matching key is accepted, and only a changed key
		// refuses the connection.
		return verdict != KnownHosts.HOSTKEY_HAS_CHANGED;
	}

	@Override
	public String[] replyToChallenge(String name, String instruction, int numPrompts, String[] prompt, boolean[] echo) {
		// Prompts mentioning "password" in any case get the saved password; the rest stay null.
		final String[] responses = new String[numPrompts];
		for(int i = 0; i < numPrompts; i++) {
			if(prompt[i].toLowerCase().contains("password"))
				responses[i] = App.getSshPassword();
		}
		return responses;
	}

	@Override
	public boolean prepare(VpnService service) {
		// VpnService.prepare returns null once the user has granted VPN consent, so true means
		// ready.
		return VpnService.prepare(service) == null;
	}

	@Override
	public String getHost() {
		// The tunnel's own connection goes to the remote server, or straight to the SSH host.
		return NetUtils.resolveHost(App.getServerSpec().equals("") ? App.getSshHost() : App.getServerHost());
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		setInstance();
		Locale.setDefault(new Locale("en"));
		// Every showNotification call reuses this builder, so it must exist before the first state
		// change.
		notification = new NotificationCompat.Builder(this);
		notification.setSmallIcon(R.drawable.ic_ssh_notification);
		notification.setContentTitle(getString(R.string.title_activity_sshtunnel));
		notification.setContentIntent(NetUtils.createLauncherIntent(this));
		new StateNotifier(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cleared first so the teardown and disconnect below cannot lead into a reconnect.
		reconnectPending = false;
		teardown();
		disconnect();
		clearInstance();
		stopForeground(true);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// Each start command reports state 0 and launches a new connect thread; START_STICKY asks
		// the system to restart the service after it is killed.
		StateNotifier.notifyState(0);
		Log.logBlock(tag, "Starting SAMPLE TUNNEL Core");
		startConnectThread();
		return START_STICKY;
	}
}
