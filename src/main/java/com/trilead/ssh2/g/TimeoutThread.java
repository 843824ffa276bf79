/*
 * Worker loop that holds the list lock while it waits for the earliest deadline, then removes and
 * runs that entry, and clears TimeoutService.timeoutThread once the list is empty.
 */
package com.trilead.ssh2.g;

import java.io.PrintWriter;
import java.io.StringWriter;

class TimeoutThread extends Thread
{
	@Override
	public void run()
	{
		synchronized (TimeoutService.todolist)
		{
			while (TimeoutService.todolist.size() != 0)
			{
				/* Is there anything that we need to handle NOW? */
				
				long now = System.currentTimeMillis();
				TimeoutToken te = (TimeoutToken) TimeoutService.todolist.getFirst();
				
				if (te.runTime > now)
				{
					// maybe later
					try
					{
						// wait releases the lock, so new entries can be added or removed
						// meanwhile.
						TimeoutService.todolist.wait(te.runTime - now);
					}
					catch (InterruptedException ex)
					{
						/* No problem */
					}
					continue;
				}
				
				// expired, remove
				TimeoutService.todolist.removeFirst();
				
				/* Run it */
				
				try
				{
					te.handler.run();
				}
				catch (Exception ex)
				{
					StringWriter sw = new StringWriter();
					ex.printStackTrace(new PrintWriter(sw));

					TimeoutService.log.log(20, "Exeception in Timeout handler:"+ex.getMessage()+"("+sw.toString()+")");
				}
			}
			
			/* Nothing to do, die */
			TimeoutService.timeoutThread = null;
		}
	}
}
