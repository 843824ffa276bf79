/*
 * Called with "Local Ip: " plus the new address, or with null when the network is lost.
 */
package kpn.soft.dev.kpntunnel.util;

public interface IpListener {

	void onLocalIpChanged(String ip);

}
