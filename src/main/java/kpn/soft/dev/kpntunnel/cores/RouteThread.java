/*
 * Runs once in the background as root to add a host route that sends traffic for the resolved
 * server address through the mobile gateway and the device found in the current route table. It
 * lists routes with "ip route", picks a device name from that listing, builds and runs "ip route
 * add", then lists routes again and logs the outcome. The loop repeats only while no network is
 * connected, sleeping a second each pass until requestStop clears the running flag and interrupts
 * the sleep. Every other outcome, success or failure, leaves the loop.
 */
package kpn.soft.dev.kpntunnel.cores;

import kpn.soft.dev.kpntunnel.App;
import kpn.soft.dev.kpntunnel.util.Log;
import kpn.soft.dev.kpntunnel.util.NetUtils;
import kpn.soft.dev.kpntunnel.util.RootShell;

public class RouteThread extends Thread {
	/**
	 * Volatile so a stop requested from another thread is seen by the loop on its next check.
	 */
	private volatile boolean running = true;

	/**
	 * Request Stop
	 */
	public synchronized void requestStop() {
		running = false;
		if(isAlive()) {
			interrupt();
		}
	}

	@Override
	public final void run() {
		final RootShell rootShell = new RootShell();
		if(rootShell.checkRoot(true)) {
			while(running) {
				if(!running) {
					interrupt();
					break;
				}
				try {
					rootShell.runAsRoot("ip route");
					if(rootShell.isSuccess()) {
						if(NetUtils.isNetworkConnected()) {
							final String gateway = NetUtils.getMobileIpAddress();
							if(gateway != null) {
								final String destination = NetUtils.resolveHost(App.getServerHost());
								if(destination != null) {
									final String dfRoute = rootShell.getStdout();
									String rmnet0;
									int rinx = dfRoute.indexOf("rmnet0");
									if(rinx > -1) {
										rmnet0 = dfRoute.substring(rinx);
										rmnet0 = rmnet0.split(" ")[0];
									} else {
										rmnet0 = dfRoute.split("dev ")[1];
										rmnet0 = rmnet0.split(" ")[0];
									}
									final String newRoute = "ip route add " + destination + " via " + gateway + " dev " + rmnet0;
									Log.logBlock("Default Route", dfRoute);
									Log.logBlock("Add Route", newRoute);
									rootShell.runAsRoot(newRoute);
									// A failed add is reported with its own error, not the listing.
									if(rootShell.isSuccess()) rootShell.runAsRoot("ip route");
									if(rootShell.isSuccess()) {
										Log.logBlock("Custom Route", rootShell.getStdout());
									} else {
										Log.logBlock("Route Error", rootShell.getStderr());
									}
								}
								// Reached after an add attempt or when the server name did not
								// resolve; neither case is retried.
								break;
							} else {
								Log.logBlock("Route Error", "Add new route error");
								break;
							}
						} else {
							if(running) {
								Log.logBlock("Route Error", "No network available, retrying...");
								// An interrupt from requestStop makes this sleep throw, which the
								// catch below logs before leaving the loop.
								sleep(1000);
							} else {
								break;
							}
						}
					} else {
						Log.logBlock("Route Error", rootShell.getStderr());
						break;
					}
				} catch(Exception e) {
					Log.logBlock("Auto Route", e.getMessage());
					break;
				}
			}
		} else {
			Log.logBlock("Route Error", "Failed to access superUser interactive shell...");
		}
		if(isAlive()) {
			interrupt();
		}
	}
}
