/*
 * Starts and stops background polling of the device address and reports each change to a listener
 * on the activity's UI thread.
 */
package kpn.soft.dev.kpntunnel.util;

import android.support.v7.app.AppCompatActivity;

/**
 * IP探测器。
 *
 */
public class IpWatcher {

	volatile boolean running;
	final AppCompatActivity activity;
	final IpListener listener;

	public IpWatcher(AppCompatActivity activity, IpListener listener) {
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
		// Only clears the flag; the poll thread ends after its current 4-second sleep.
		this.running = false;
	}

}
