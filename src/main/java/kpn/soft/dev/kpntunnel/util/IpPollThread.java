/*
 * Every 4 seconds while its owner is running, posts a fresh address check to the activity's UI
 * thread.
 */
package kpn.soft.dev.kpntunnel.util;

class IpPollThread extends Thread {

	final IpWatcher owner;
	/**
	 * Starts as "", so the first result, whether an address or null, always differs and is
	 * reported.
	 */
	String lastIp = "";

	IpPollThread(IpWatcher owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		while (this.owner.running) {
			this.owner.activity.runOnUiThread(new IpUpdateTask(this));

			try {
				Thread.sleep(4000);
			} catch (Exception ex) {
			}
		}
	}

}
