/*
 * Worker loop that holds the list lock while it waits for the earliest deadline, then removes and
 * runs that entry, and clears b_2.c once the list is empty.
 */
package com.trilead.ssh2.g;

import java.io.PrintWriter;
import java.io.StringWriter;

class d extends Thread
{
	@Override
	public void run()
	{
		synchronized (b_2.b)
		{
			while (b_2.b.size() != 0)
			{
				/* Is there anything that we need to handle NOW? */
				
				long now = System.currentTimeMillis();
				e te = (e) b_2.b.getFirst();
				
				if (te.a > now)
				{
					// maybe later
					try
					{
						// wait releases the lock, so new entries can be added or removed
						// meanwhile.
						b_2.b.wait(te.a - now);
					}
					catch (InterruptedException ex)
					{
						/* No problem */
					}
					continue;
				}
				
				// expired, remove
				b_2.b.removeFirst();
				
				/* Run it */
				
				try
				{
					te.b.run();
				}
				catch (Exception ex)
				{
					StringWriter sw = new StringWriter();
					ex.printStackTrace(new PrintWriter(sw));

					b_2.a.log(20, "Exeception in Timeout handler:"+ex.getMessage()+"("+sw.toString()+")");
				}
			}
			
			/* Nothing to do, die */
			b_2.c = null;
		}
	}
}
