/*
 * Timeout entry that pairs an absolute millisecond deadline a with task b, ordered by deadline.
 */
package com.trilead.ssh2.g;

public class e implements Comparable
{
	long a;
	Runnable b;
	
	e(long a, Runnable b)
	{
		this.a = a;
		this.b = b;
	}
	
	@Override
	public int compareTo(Object o)
	{
		e other = (e) o;
		return a > other.a ? 1 : (a == other.a ? 0 : -1);
	}
}
