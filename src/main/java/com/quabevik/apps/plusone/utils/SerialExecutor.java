/*
 * Wraps each task so that its end, whether normal or by an exception, starts the next queued one;
 * active is the wrapper handed on and is null once the queue is empty.
 */
package com.quabevik.apps.plusone.utils;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

/**
 * Hands the tasks given to execute to another Executor one at a time, in the order given.
 */
public class SerialExecutor implements Executor {
	private final ArrayDeque<Runnable> tasks = new ArrayDeque<Runnable>();
	private final Executor executor;
	private Runnable active;

	public SerialExecutor(Executor executor) {
		this.executor = executor;
	}

	public synchronized void execute(final Runnable task) {
		tasks.offer(new Runnable() {
			public void run() {
				try {
					task.run();
				} finally {
					scheduleNext();
				}
			}
		});
		// While a task is running, its finally block will start this one, so a task is started
		// here only when the executor is idle.
		if (active == null) {
			scheduleNext();
		}
	}

	protected synchronized void scheduleNext() {
		if ((active = tasks.poll()) != null) {
			executor.execute(active);
		}
	}
}
