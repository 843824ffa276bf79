package kpn.soft.dev.kpntunnel.cores;

/**
 * Gets the SSH tunnel states 0 to 5: connecting, reconnecting, lost, SOCKS, global proxy, VPN.
 */
public interface StateListener {
	void onStateChanged(int state);
}
