/*
 * Callback interface with progress, start and run notifications, each taking a TaskEvent.
 */
package com.brabetor.gui.event;

import java.util.EventListener;

public interface TaskListener extends EventListener {
    void taskProgress(TaskEvent e);
    void taskStart(TaskEvent e);
    void taskRun(TaskEvent e);
}
