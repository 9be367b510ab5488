package com.brabetor.gui.event;

import java.util.EventObject;

/**
 * Event dispatched from a task to inform about its state
 */
public class TaskEvent extends EventObject {
    /**
     * Carries only the source task; state must be read from the source.
     */
    public TaskEvent(Object source) {
        super(source);
    }
}
