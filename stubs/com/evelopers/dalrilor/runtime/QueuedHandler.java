/*
 * Stand-in for the state-machine runtime (stubs/, see README): queues the events of one engine
 * and processes them in order on one daemon thread.
 */
package com.evelopers.dalrilor.runtime;

import com.evelopers.dalrilor.core.stateworks.Event;
import com.evelopers.dalrilor.runtime.context.StateMachineContext;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs events in submission order on one daemon thread. handleAndWait blocks, and a task failure
 * comes back unchecked.
 */
public class QueuedHandler extends EventManager {
	private final ExecutorService queue = Executors.newSingleThreadExecutor(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "Model engine queue");
			thread.setDaemon(true);
			return thread;
		}
	});

	private Runnable task(final Event event, final StateMachineContext context) {
		return new Runnable() {
			public void run() {
				engine.process(event, context);
			}
		};
	}

	public void handle(Event event, StateMachineContext context) {
		checkRunning();
		queue.execute(task(event, context));
	}

	public void handleAndWait(Event event, StateMachineContext context) {
		checkRunning();
		try {
			queue.submit(task(event, context)).get();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (ExecutionException e) {
			throw new RuntimeException(e.getCause());
		}
	}
}
