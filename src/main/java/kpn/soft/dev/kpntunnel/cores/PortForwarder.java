package kpn.soft.dev.kpntunnel.cores;

import com.trilead.ssh2.Connection;
import com.trilead.ssh2.LocalPortForwarder;

import java.util.ArrayList;
import java.util.List;

import kpn.soft.dev.kpntunnel.util.Log;

/**
 * Opens the local port forwards of the SSH_PORT_FORWARD setting, entries of
 * "localPort:host:port" separated by commas, on the SSH connection.
 */
class PortForwarder {
	private final Connection connection;
	private final String config;
	private final List<LocalPortForwarder> forwarders = new ArrayList<>();

	PortForwarder(Connection connection, String config) {
		this.connection = connection;
		this.config = config;
	}

	void start() {
		for(String entry : config.split(",")) {
			final String[] parts = entry.trim().split(":");
			try {
				forwarders.add(connection.createLocalPortForwarder(Integer.parseInt(parts[0]), parts[1], Integer.parseInt(parts[2])));
				Log.logBlock("Port Forward", "127.0.0.1:" + parts[0] + " to " + parts[1] + ":" + parts[2]);
			} catch(Exception e) {
				Log.logBlock("Port Forward", entry + " " + e.getMessage());
			}
		}
	}

	void stopForwarding() {
		for(LocalPortForwarder forwarder : forwarders) {
			try {
				forwarder.close();
			} catch(Exception ignore) {
			}
		}
		forwarders.clear();
	}
}
