/*
 * Timeout entry that pairs an absolute millisecond deadline runTime with task handler, ordered by
 * deadline.
 */
package com.trilead.ssh2.g;

public class TimeoutToken implements Comparable
{
	long runTime;
	Runnable handler;
	
	TimeoutToken(long runTime, Runnable handler)
	{
		this.runTime = runTime;
		this.handler = handler;
	}
	
	@Override
	public int compareTo(Object o)
	{
		TimeoutToken other = (TimeoutToken) o;
		return runTime > other.runTime ? 1 : (runTime == other.runTime ? 0 : -1);
	}
}
