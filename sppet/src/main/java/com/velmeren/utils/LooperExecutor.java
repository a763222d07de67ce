/*
 * Single-thread task runner on an Android HandlerThread: requestStart creates the thread and its
 * handler, execute posts to that handler, and requestStop quits the thread. Every member locks on
 * the executor, so starting, stopping and posting never see the thread and handler half set.
 */
package com.velmeren.utils;

import android.os.Handler;
import android.os.HandlerThread;

/** Runs tasks one after another on its own looper thread, started by requestStart. */
public class LooperExecutor {
    private HandlerThread thread;
    private Handler handler;

    public synchronized void requestStart() {
        // A second start while running does nothing, so at most one looper thread exists at a
        // time.
        if (thread != null) {
            return;
        }
        thread = new HandlerThread("LooperExecutor");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public synchronized void requestStop() {
        if (thread == null) {
            return;
        }
        // quitSafely still runs the tasks already due, then ends the looper; nulling handler makes
        // later execute calls drop their tasks.
        thread.quitSafely();
        thread = null;
        handler = null;
    }

    /** Whether the calling thread is this executor's. */
    public synchronized boolean checkOnLooperThread() {
        // After requestStop this is false even on the old thread while it finishes queued tasks,
        // because thread is already null.
        return thread != null && Thread.currentThread() == thread;
    }

    /** Queues the task; before requestStart (or after requestStop) it is dropped. */
    public synchronized void execute(Runnable task) {
        if (handler != null) {
            handler.post(task);
        }
    }
}
