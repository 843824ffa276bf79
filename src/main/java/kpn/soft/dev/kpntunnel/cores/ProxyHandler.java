package kpn.soft.dev.kpntunnel.cores;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import kpn.soft.dev.kpntunnel.App;

/**
 * Message 1 comes once the proxy listens and starts the SSH tunnel when ssh is on; message 0 comes
 * when SocketService is destroyed and stops it.
 */
class ProxyHandler extends Handler {
    private final SocketService service;

    ProxyHandler(SocketService service) {
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        Intent intent = new Intent(service, SSHTunnelService.class);
        if (msg.what == 0) {
            service.stopService(intent);
        } else if (App.isSshEnabled()) {
            service.startService(intent);
        }
    }
}
