package kpn.soft.dev.kpntunnel.util;

class IpUpdateTask implements Runnable {

	final IpPollThread poller;
	final String currentIp;

	/**
	 * Made on the poll thread, so the address lookup and its shell command run there; run() only
	 * updates the screen on the UI thread.
	 */
	IpUpdateTask(IpPollThread poller) {
		this.poller = poller;
		if (NetUtils.isNetworkConnected()) {
			currentIp = NetUtils.getMobileIpAddress();
		} else {
			currentIp = null;
		}
	}

	@Override
	public void run() {
		if (currentIp != null) {
			if (!currentIp.equals(this.poller.lastIp)) {
				this.poller.lastIp = currentIp;
				this.poller.owner.listener.onLocalIpChanged("Local Ip: " + currentIp);
			}
		} else if (this.poller.lastIp != null) {
			this.poller.lastIp = null;
			this.poller.owner.listener.onLocalIpChanged(null);
		}
	}

}
