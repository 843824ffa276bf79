package kpn.soft.dev.kpntunnel.cores;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

/**
 * Message 0 comes from the tunnel's teardown and stops the VPN service.
 */
class ServiceHandler extends Handler {
	private final SSHTunnelService service;

	ServiceHandler(SSHTunnelService service) {
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		if(msg.what == 0) {
			service.startService(new Intent(service, Tun2SocksService.class).setAction("STOP_VPN_SERVICE"));
		}
	}
}
