/*
 * VPN service driven by two intent actions. START_VPN_SERVICE clears any previous tun2socks run,
 * tun interface and pdnsd, then, once VPN consent is given, starts pdnsd (when SSH DNS is on) and
 * a VpnThread. STOP_VPN_SERVICE stops tun2socks and pdnsd, closes the interface and stops the
 * service. A weak static reference lets other services call isRunning.
 */
package kpn.soft.dev.kpntunnel.cores;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.system.OsConstants;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kpn.soft.dev.kpntunnel.App;
import kpn.soft.dev.kpntunnel.natives.Tun2Socks;
import kpn.soft.dev.kpntunnel.util.Log;
import kpn.soft.dev.kpntunnel.util.RootShell;

public class Tun2SocksService extends VpnService {
	final private String sessionName = "Vpn Service";
	final private int port = 7300;
	private boolean pdnsdStarted = false;
	ParcelFileDescriptor tunInterface = null;
	private Thread tunThread = null;

	private static WeakReference instance = null;

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	void allowFamilies(VpnService.Builder builder) {
		builder.allowFamily(OsConstants.AF_INET);
		builder.allowFamily(OsConstants.AF_INET6);
	}

	/**
	 * Is Running
	 *
	 * @return boolean
	 */
	public static boolean isRunning() {
		boolean result = false;
		if(instance != null) {
			final Tun2SocksService service = (Tun2SocksService) instance.get();
			if(service != null) {
				result = true;
			} else {
				instance = null;
			}
		}
		return result;
	}

	private boolean controlPdnsd(boolean start) {
		if(App.isSshDns()) {
			final RootShell rootShell = new RootShell();
			final List exec = new ArrayList<>();
			if(start) {
				String upstreamDns = (App.isSshEnableDns() ? App.getSshPrimaryDns() : "1.1.1.1")
					+ " " + (App.isSshEnableDns() ? App.getSshSecondaryDns() : "1.0.0.1");
				exec.add("/data/data/" + getPackageName() + "/files/pdnsd.sh start 0.0.0.0 " + upstreamDns);
				rootShell.runAsShell(exec);
				if(rootShell.isSuccess()) {
					Log.logBlock("Pdnsd", "Pdnsd started");
				} else {
					rootShell.logStderr();
					Log.logBlock("Pdnsd", "Failed to starting pdnsd");
					return false;
				}
			} else {
				rootShell.runAsShell("/data/data/" + getPackageName() + "/files/pdnsd.sh stop");
				// The stop command always runs, but the log line appears only when this service
				// recorded a start.
				if(pdnsdStarted) {
					pdnsdStarted = false;
					Log.logBlock("Pdnsd", "Pdnsd stoped");
				}
			}
		}
		return true;
	}

	/**
	 * Init Instance
	 */
	private void setInstance() {
		instance = new WeakReference(this);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	void allowInstalledApps(VpnService.Builder builder) {
		final PackageManager packageManager = getPackageManager();
		final List<ApplicationInfo> apps = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
		for(ApplicationInfo app : apps) {
			final String pkg = app.packageName;
			if(!pkg.equals(getPackageName())) {
				try {
					builder.addAllowedApplication(pkg);
				} catch(Exception ignore) {
				}
			}
		}
	}

	private void closeTunInterface(boolean clear) {
		// Close errors, including a null interface, are ignored; clear also drops the reference.
		try {
			tunInterface.close();
		} catch(Exception ignore) {
		}
		if(clear) {
			tunInterface = null;
		}
	}

	/**
	 * Clear Instance
	 */
	private void clearInstance() {
		instance = null;
	}

	private void createTunThread() {
		tunThread = new VpnThread(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		setInstance();
		Locale.setDefault(new Locale("en"));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// A sticky restart delivers no intent
		final String action = intent != null ? intent.getAction() : null;
		if(action != null) {
			if(action.equals("START_VPN_SERVICE")) {
				// Stops any earlier run first, so a repeated start replaces it rather than adding
				// a second.
				Tun2Socks.Stop();
				closeTunInterface(true);
				controlPdnsd(false);
				if(VpnSession.isPrepared(this)) {
					pdnsdStarted = controlPdnsd(true);
					// The VPN thread starts only if pdnsd started or was not needed.
					if(pdnsdStarted) {
						createTunThread();
						tunThread.start();
					}
				}
			} else if(action.equals("STOP_VPN_SERVICE")) {
				// Cleared before cleanup, so isRunning already reports false while stopping.
				clearInstance();
				Tun2Socks.Stop();
				controlPdnsd(false);
				closeTunInterface(false);
				stopSelf();
			}
		}
		return START_STICKY;
	}
}
