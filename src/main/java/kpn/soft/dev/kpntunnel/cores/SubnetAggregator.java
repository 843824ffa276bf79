/*
 * add fills a sorted set of RouteNode entries. aggregate sweeps a priority queue of them in their
 * natural order, splitting a node into its two children where included and excluded ranges
 * overlap. getRoutes keeps the included results.
 */
package kpn.soft.dev.kpntunnel.cores;

import android.os.Build;

import java.util.Collection;
import java.util.PriorityQueue;
import java.util.TreeSet;
import java.util.Vector;

import junit.framework.Assert;

/**
 * Merges included and excluded networks into a set of non-overlapping routes.
 */
public class SubnetAggregator {
	TreeSet subnets = new TreeSet();

	TreeSet aggregate() {
		// The queue is a copy, so subnets is left unchanged. If the queue is empty or the head's
		// lower bound is below the next node's upper bound, the head is final. With equal upper
		// bounds and head priority at least the next's, equal inclusion keeps the next node and
		// drops the head; otherwise the next is split and its children re-queued. Else a head of
		// differing inclusion is split, its lower child becomes the head and the next node is
		// re-queued.
		final PriorityQueue pq = new PriorityQueue<>(subnets);
		final TreeSet aggregate = new TreeSet();
		RouteNode rnew = (RouteNode) pq.poll();
		if(rnew == null) return aggregate;

		while(rnew != null) {
			final RouteNode rold = (RouteNode) pq.poll();
			Assert.assertNotNull(rnew);
			if(rold == null || rnew.lowerBound().compareTo(rold.upperBound()) == -1) {
				aggregate.add(rnew);
				rnew = rold;
			} else if(rnew.upperBound().equals(rold.upperBound()) && rnew.priority >= rold.priority) {
				if(rnew.included != rold.included) {
					final RouteNode[] children = rold.children();
					if(!pq.contains(children[1])) {
						pq.add(children[1]);
					}
					if(children[0].lowerBound().equals(rnew.lowerBound())) {
						Assert.assertEquals(children[0].priority, rnew.priority);
					} else {
						if(!pq.contains(children[0]))
							pq.add(children[0]);
					}
				} else {
					rnew = rold;
				}
			} else {
				Assert.assertTrue(rnew.priority < rold.priority);
				Assert.assertTrue(rold.upperBound().compareTo(rnew.upperBound()) == 1);
				Assert.assertTrue(rnew.lowerBound().compareTo(rold.lowerBound()) != -1);
				if(rnew.included != rold.included) {
					final RouteNode[] children = rnew.children();
					if(children[1].priority == rold.priority) {
						Assert.assertTrue(children[1].upperBound().equals(rold.upperBound()));
						Assert.assertTrue(children[1].lowerBound().equals(rnew.lowerBound()));
						pq.add(rold);
					} else {
						pq.add(children[1]);
						pq.add(rold);
					}
					rnew = children[0];
				}
			}
		}
		return aggregate;
	}

	void add(Subnet subnet, boolean included) {
		subnets.add(new RouteNode(subnet, included));
	}

	Collection getRoutes() {
		final TreeSet aggregate = aggregate();
		final Vector result = new Vector();
		for(Object o : aggregate) {
			final RouteNode rn = (RouteNode) o;
			if(rn.included)
				result.add(rn);
		}
		// Below API 19, each included input not in the result is added back whole unless it
		// contains an excluded result.
		if(Build.VERSION.SDK_INT < 19) {
			for(Object o : subnets) {
				final RouteNode ipnet = (RouteNode) o;
				if(!ipnet.included) continue;
				if(aggregate.contains(ipnet)) continue;
				boolean skip = false;
				for(Object o2 : aggregate) {
					final RouteNode r = (RouteNode) o2;
					if(r.included) continue;
					if(ipnet.contains(r)) {
						skip = true;
						break;
					}
				}
				if(!skip) result.add(ipnet);
			}
		}
		return result;
	}
}
