/*
 * Holds an IPv4 address with its prefix length and turns a dotted address into a number.
 */
package kpn.soft.dev.kpntunnel.cores;

import java.util.Locale;

class Subnet {
	int prefixLength;
	String address;

	public Subnet(final String address, final int pflen) {
		this.prefixLength = pflen;
		this.address = address;
	}

	static long parseIpv4(final String ip) {
		final String[] ipv4Octets = ip.split("\\.");

		long addr = 0;
		addr += (Long.parseLong(ipv4Octets[0]) << 24);
		addr += (Integer.parseInt(ipv4Octets[1]) << 16);
		addr += (Integer.parseInt(ipv4Octets[2]) << 8);
		addr += Integer.parseInt(ipv4Octets[3]);
		return addr;
	}

	public long toLong() {
		return parseIpv4(address);
	}

	@Override
	public String toString() {
		return String.format(Locale.ENGLISH, "%s/%d", address, prefixLength);
	}
}
