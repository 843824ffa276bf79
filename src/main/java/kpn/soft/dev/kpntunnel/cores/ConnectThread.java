package kpn.soft.dev.kpntunnel.cores;

import android.content.Intent;

import kpn.soft.dev.kpntunnel.App;

/**
 * Connects, authenticates and opens the SOCKS forwarder and port forwards, then starts what the
 * SSH forwarder setting asks for: "1" the global proxy, "2" the VPN service, else SOCKS alone.
 */
class ConnectThread extends Thread {
	private final SSHTunnelService service;

	ConnectThread(SSHTunnelService service) {
		this.service = service;
	}

	@Override
	public void run() {
		if(!service.connectSsh()) {
			return;
		}
		service.connected = true;
		if(!service.authenticate() || !service.startSocksForwarder()) {
			service.disconnect();
			return;
		}
		service.socksRunning = true;
		service.startForwarding();
		final String forwarder = App.getSshForwarder();
		if(forwarder.equals("1") && service.startGlobalProxy()) {
			service.globalProxyOn = true;
			StateNotifier.notifyState(4);
		} else if(forwarder.equals("2")) {
			VpnSession.setProvider(service);
			service.startService(new Intent(service, Tun2SocksService.class).setAction("START_VPN_SERVICE"));
		} else {
			StateNotifier.notifyState(3);
		}
		service.reconnectPending = App.isSshReconnect();
	}
}
