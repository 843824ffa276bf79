package kpn.soft.dev.kpntunnel.cores;

/**
 * The tunnel interface's own address and the gateway Tun2Socks answers on, in one /24.
 */
class VpnAddress {
	String getAddress() {
		return "10.0.0.1";
	}

	String getGatewayAddress() {
		return "10.0.0.2";
	}

	int getPrefixLength() {
		return 24;
	}
}
