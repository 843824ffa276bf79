package kpn.soft.dev.kpntunnel.util;

import android.support.v7.a.ae;

/**
 * IP探测器。
 *
 */
public class IpWatcher {

	boolean running;
	final ae activity;
	final IpListener listener;

	public IpWatcher(ae activity, IpListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	public void start() {
		if ((this.activity != null) && (this.listener != null)) {
			this.running = true;
			(new IpPollThread(this)).start();
		}
	}

	public void stop() {
		this.running = false;
	}

}
