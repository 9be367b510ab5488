package com.brabetor.gui.task;

import com.brabetor.gui.event.TaskEvent;
import com.brabetor.gui.event.TaskListener;

import javax.swing.event.EventListenerList;

/**
 * Class Task is a Task that sends events on TaskListener.
 * <P>
 * Permit to reflect the task state or task progression via an event mechanism.
 * 
 * 
 * @see TaskListener
 */
public class Task extends Thread {

    /** listenerList */
    private final EventListenerList listenerList = new EventListenerList();
    /** task event */
    private TaskEvent taskEvent = null;
    /** delay */
    private final long delay = -1;
    /** begin time */
    private long begin = -1;
    /** end time */
    private long end = -1;
    /** thread */
    private Thread thread = null;
    /** bip time */
    private long bip = 500;
    /** progress */
    private int progress;
    /** message */
    private String message;

    /**
     * Constructor Task
     * 
     */
    public Task() {
        // The null group puts the thread in the creating thread's group.
        this(null, "Task");
    }

    /**
     * Constructor Task
     * 
     * @param name
     */
    public Task(String name) {
        this(null, name);
    }

    /**
     * Constructor Task
     * 
     * @param group
     * @param name
     */
    private Task(ThreadGroup group, String name) {
        super(group, null, name);
    }

    /**
     * Set the progression of the current task and fire an event to task listeners.
     * 
     * @param progress between 0 and 100
     */
    public void setProgress(int progress) {
        // Checked before clamping, so asking for 150 while already at 100 still fires an event.
        if (this.progress != progress) {
            if (progress < 0) {
                progress = 0;
            } else if (progress > 100) {
                progress = 100;
            }

            // Always 0 to 100 here; for example -5 stores 0.
            this.progress = progress;
            fireTaskProgress();
        }
    }

    /**
     * Set the message of the current task and fire an event to task listeners.
     * 
     * @param message
     */
    public void setMessage(String message) {
        // Null is ignored, so a message can never be cleared, and an equal message fires no event.
        if ((message != null) && !message.equals(this.message)) {
            this.message = message;
            fireTaskProgress();
        }
    }

    /**
     * Get the message of the current task.
     * 
     * @return the message
     * @stereotype accessor
     */
    public String getMessage() {
        return message;
    }

    /**
     * Get the progess of the current task.
     * 
     * @return the progess
     * @stereotype accessor
     */
    public int getProgress() {
        return progress;
    }

    /**
     * Add a Task listener.
     * 
     * @param listener a TaskListener
     * @stereotype accessor
     */
    public void addTaskListener(TaskListener listener) {
        listenerList.add(TaskListener.class, listener);
    }

    /**
     * @see Thread#start()
     */
    @Override
    public void start() {
        // Listeners hear taskStart on the calling thread before the new thread runs.
        fireTaskStart();
        super.start();
    }

    /**
     * @see Thread#run()
     */
    @Override
    public void run() {
        fireTaskRun();
        // Stores the time when run finishes in subclasses such as LoopTask, since their loop runs
        // before this.
        this.end = System.currentTimeMillis();
        // Delegates to Thread.run, which does nothing because this thread was given no Runnable.
        super.run();
    }

    /**
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        String r = getName();
        int p = getProgress();
        // A progress of 0 leaves the name unprefixed; 40 gives "40% Task".
        if (p > 0) {
            r = p + "% " + r;
        }
        return r;
    }

    // Process the listeners last to first, notifying those that are interested
    void fireTaskProgress() {
        // The listener array alternates class and listener, so stepping by 2 from the end walks
        // pairs from last added to first.
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == TaskListener.class) {
                // One event object is created lazily and reused for every listener and every
                // notification.
                if (taskEvent == null) {
                    taskEvent = new TaskEvent(this);
                }
                ((TaskListener) listeners[i + 1]).taskProgress(taskEvent);
            }
        }
    }

    void fireTaskStart() {
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == TaskListener.class) {
                if (taskEvent == null) {
                    taskEvent = new TaskEvent(this);
                }
                ((TaskListener) listeners[i + 1]).taskStart(taskEvent);
            }
        }
    }

    void fireTaskRun() {
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == TaskListener.class) {
                if (taskEvent == null) {
                    taskEvent = new TaskEvent(this);
                }
                ((TaskListener) listeners[i + 1]).taskRun(taskEvent);
            }
        }
    }

    /**
     * Return the current task or null if the current thread is not a Task.
     * 
     * @return
     * @stereotype accessor
     */
    public static Task currentTask() {
        // Returns null when called from any thread that is not a Task, such as the event dispatch
        // thread.
        Thread t = Thread.currentThread();
        Task task = null;
        if (t instanceof Task) {
            task = (Task) t;
        }
        return task;
    }
}
