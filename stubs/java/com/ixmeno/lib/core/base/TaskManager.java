// Stand-in for the maker's library class com.ixmeno.lib.core.base.TaskManager, for running the app here.
package com.ixmeno.lib.core.base;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Runs the library's tasks one after another on one background thread, in the order they fall due.
 */
public class TaskManager
{
	private static final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(new ThreadFactory()
	{
		@Override
		public Thread newThread(Runnable task)
		{
			Thread thread = new Thread(task, "ixmeno-tasks");
			thread.setDaemon(true);
			return thread;
		}
	});

	public static void addTask(Runnable task, long delayMs)
	{
		worker.schedule(task, delayMs, TimeUnit.MILLISECONDS);
	}
}
