/*
 * Keeps a deadline-sorted shared list of timeout entries and starts one daemon TimeoutThread when
 * none is running; the lock on todolist guards both the list and timeoutThread.
 */
package com.trilead.ssh2.g;

import java.util.Collections;
import java.util.LinkedList;

import com.trilead.ssh2.log.Logger;

public class TimeoutService
{
	static final Logger log = Logger.getLogger(TimeoutService.class);
	
	static final LinkedList todolist = new LinkedList();
	static Thread timeoutThread = null;
	
	public final static TimeoutToken addTimeoutHandler(long time, Runnable task)
	{
		TimeoutToken te = new TimeoutToken(time, task);
		
		synchronized (todolist)
		{
			todolist.add(te);
			Collections.sort(todolist);
			
			// Interrupting makes the waiting worker recheck the new earliest deadline.
			if (timeoutThread != null)
			{
				timeoutThread.interrupt();
			}
			else
			{
				TimeoutThread t = new TimeoutThread();
				t.setDaemon(true);
				t.start();
				timeoutThread = t;
			}
		}
		
		return te;
	}
	
	public final static void cancelTimeoutHandler(TimeoutToken te)
	{
		synchronized (todolist)
		{
			todolist.remove(te);
			if (timeoutThread != null)
				timeoutThread.interrupt();
		}
	}
}
