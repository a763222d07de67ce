/*
 * An executor that starts a new thread for each task, with no pooling or queue.
 */
package com.callerix.pdf;

import java.util.concurrent.Executor;

class ThreadPerTaskExecutor implements Executor {
	public void execute(Runnable command) {
		new Thread(command).start();
	}
}
