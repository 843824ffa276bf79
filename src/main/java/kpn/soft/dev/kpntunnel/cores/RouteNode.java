package kpn.soft.dev.kpntunnel.cores;

import java.math.BigInteger;

/**
 * One IPv4 network of SubnetAggregator, included in or excluded from the tunnel. priority is its
 * prefix length. Nodes sort by first address, the longer prefix first on a tie. SubnetAggregator
 * reads upperBound() as the first address of the network and lowerBound() as its last.
 */
class RouteNode implements Comparable {
	final boolean included;
	final int priority;
	private final BigInteger first;

	RouteNode(Subnet subnet, boolean included) {
		this(BigInteger.valueOf(subnet.toLong()), subnet.prefixLength, included);
	}

	private RouteNode(BigInteger address, int priority, boolean included) {
		this.included = included;
		this.priority = priority;
		this.first = address.shiftRight(32 - priority).shiftLeft(32 - priority);
	}

	BigInteger upperBound() {
		return first;
	}

	BigInteger lowerBound() {
		return first.add(BigInteger.ONE.shiftLeft(32 - priority)).subtract(BigInteger.ONE);
	}

	RouteNode[] children() {
		return new RouteNode[] {
			new RouteNode(first, priority + 1, included),
			new RouteNode(first.add(BigInteger.ONE.shiftLeft(31 - priority)), priority + 1, included)
		};
	}

	boolean contains(RouteNode other) {
		return first.compareTo(other.first) <= 0 && lowerBound().compareTo(other.lowerBound()) >= 0;
	}

	String getAddress() {
		long a = first.longValue();
		return (a >> 24) + "." + ((a >> 16) & 255) + "." + ((a >> 8) & 255) + "." + (a & 255);
	}

	@Override
	public int compareTo(Object o) {
		final RouteNode other = (RouteNode) o;
		final int comp = first.compareTo(other.first);
		return comp != 0 ? comp : Integer.compare(other.priority, priority);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof RouteNode && compareTo(o) == 0;
	}

	@Override
	public int hashCode() {
		return first.hashCode() * 31 + priority;
	}
}
