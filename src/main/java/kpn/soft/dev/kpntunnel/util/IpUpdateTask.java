package kpn.soft.dev.kpntunnel.util;

class IpUpdateTask implements Runnable {

	final IpPollThread poller;

	IpUpdateTask(IpPollThread poller) {
		this.poller = poller;
	}

	@Override
	public void run() {
		String currentIp;
		if (NetUtils.isNetworkConnected()) {
			currentIp = NetUtils.getMobileIpAddress();
		} else {
			currentIp = null;
		}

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
