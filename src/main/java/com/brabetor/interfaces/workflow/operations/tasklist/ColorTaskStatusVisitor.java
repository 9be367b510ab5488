/*
 * Maps a task status, delivered through visitor callbacks, to a display colour and an optional
 * icon key. Each visit method overwrites both fields, so the getters reflect only the last status
 * visited and return null before any visit.
 */
package com.brabetor.interfaces.workflow.operations.tasklist;

import java.awt.Color;

public class ColorTaskStatusVisitor implements TaskStatusVisitor {

    /**
     * Unfinished states get a colour with a null icon key, finished states pair green or red with
     * a tick icon, and the offset argument is ignored throughout.
     */
    public static final Color ORANGE = new Color(210, 140, 20);
    public static final Color RED = Color.RED.darker();
    public static final Color GREEN = new Color(90, 150, 80);
    public static final Color BLUE = new Color(0, 90, 220);
    public static final Color UNDEFINED = Color.GRAY;
    private Color statusColor;
    private String iconKey;

    public Color getStatusColor() {
        return statusColor;
    }

    public String getIconKey() {
        return iconKey;
    }

    @Override
    public void visitUndefined() {
        statusColor = UNDEFINED;
        iconKey = "blank.icon";
    }

    @Override
    public void visitNotFinishedButOnTime(int offset) {
        statusColor = GREEN;
        iconKey = null;
    }

    @Override
    public void visitToBeFinishedToday(int offset) {
        statusColor = ORANGE;
        iconKey = null;
    }

    @Override
    public void visitNotFinishedAndLate(int offset) {
        statusColor = RED;
        iconKey = null;
    }

    @Override
    public void visitFinishedOnTime(int offset) {
        statusColor = GREEN;
        iconKey = "green.tick";
    }

    @Override
    public void visitFinishedLate(int offset) {
        statusColor = RED;
        iconKey = "red.tick";
    }
}
