package kpn.soft.dev.kpntunnel.cores;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The notification's Reconnect action: drops the connection without reconnecting on its close,
 * then goes through connectionLost with a reconnect pending.
 */
class ReconnectReceiver extends BroadcastReceiver {
	private final SSHTunnelService service;

	ReconnectReceiver(SSHTunnelService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		service.reconnectPending = false;
		service.disconnect();
		service.reconnectPending = true;
		service.connectionLost(new Exception("Reconnect requested"));
	}
}
