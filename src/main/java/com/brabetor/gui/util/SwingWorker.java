package com.brabetor.gui.util;

/**
 * Runs a task on a thread of its own, away from the event dispatch thread.
 */
public abstract class SwingWorker {

    /**
     * The task, run on the worker thread.
     */
    public abstract Object construct();

    /**
     * Starts the task.
     */
    public void start() {
        final Thread thread = new Thread(this::construct, getClass().getName());
        thread.start();
    }
}
