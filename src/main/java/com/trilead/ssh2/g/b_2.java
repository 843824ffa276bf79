/*
 * Keeps a deadline-sorted shared list of timeout entries and starts one daemon worker thread d
 * when none is running; the lock on b guards both the list and c.
 */
package com.trilead.ssh2.g;

import java.util.Collections;
import java.util.LinkedList;

import com.trilead.ssh2.log.Logger;

public class b_2
{
	static final Logger a = Logger.getLogger(b_2.class);
	
	static final LinkedList b = new LinkedList();
	static Thread c = null;
	
	public final static e a(long time, Runnable task)
	{
		e te = new e(time, task);
		
		synchronized (b)
		{
			b.add(te);
			Collections.sort(b);
			
			// Interrupting makes the waiting worker recheck the new earliest deadline.
			if (c != null)
			{
				c.interrupt();
			}
			else
			{
				d t = new d();
				t.setDaemon(true);
				t.start();
				c = t;
			}
		}
		
		return te;
	}
	
	public final static void a(e te)
	{
		synchronized (b)
		{
			b.remove(te);
			if (c != null)
				c.interrupt();
		}
	}
}
