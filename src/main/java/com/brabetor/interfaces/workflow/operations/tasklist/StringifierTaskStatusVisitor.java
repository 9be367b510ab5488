/*
 * Turns a visited task status into a localized message, keeping only the latest one in
 * statusMessage, which is null before any visit. Messages that depend on the offset embed it as
 * text produced by formatOffset.
 */
package com.brabetor.interfaces.workflow.operations.tasklist;

import com.brabetor.attrib.client.resources.ATRResource;

public class StringifierTaskStatusVisitor implements TaskStatusVisitor {

    private String statusMessage;

    public String getStatusMessage() {
        return statusMessage;
    }

    @Override
    public void visitUndefined() {
        statusMessage = ATRResource.getString("taskStatus.undefined");
    }

    @Override
    public void visitNotFinishedButOnTime(int offset) {
        statusMessage = ATRResource.getMessage("userTaskList.NotFinishedButOnTime", formatOffset(offset));
    }

    @Override
    public void visitToBeFinishedToday(int offset) {
        statusMessage = ATRResource.getMessage("userTaskList.NotFinishedButOnTime", formatOffset(offset));
    }

    @Override
    public void visitNotFinishedAndLate(int offset) {
        statusMessage = ATRResource.getMessage("userTaskList.NotFinishedAndLate", formatOffset(offset));
    }

    @Override
    public void visitFinishedOnTime(int offset) {
        statusMessage = ATRResource.getString("userTaskList.FinishedOnTime");
    }

    @Override
    public void visitFinishedLate(int offset) {
        statusMessage = ATRResource.getMessage("userTaskList.FinishedLate", formatOffset(offset));
    }

    /**
     * The sign is dropped, then the value is split into whole days of 24 hours and the remaining
     * hours; for example -50 gives 2 days, 2 hours, while 5 gives just 5 hours, because the day
     * part is left out when it is zero.
     */
    private String formatOffset(int offset) {
        offset = Math.abs(offset);
        int days = offset / 24;
        int hours = offset % 24;
        String msg;
        if (days == 0) {
            msg = hours + " " + ATRResource.getString("userTaskList.hour");
        } else {
            msg = days + " " + ATRResource.getString("userTaskList.day") + ", " + hours + " " + ATRResource.getString("userTaskList.hour");
        }
        return msg;
    }
}
