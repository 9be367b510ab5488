/*
 * Collects report messages without a field and tracks whether any error or warning was added.
 */
package com.brabetor.core.mo.checks;

import com.brabetor.core.message.Message;
import com.brabetor.core.mo.Key;

import java.util.ArrayList;
import java.util.List;

public class MessageHandler {

    List<ReportMessage> messages = new ArrayList<>();

    /**
     * Once set, the flags stay true; nothing clears them.
     */
    private boolean hasErrors = false;

    private boolean hasWarnings = false;

    public void addMessage(Key moKey, Message message) {
        if (Message.ERROR.equals(message.getLevel())) {
            this.hasErrors = true;
        } else if (Message.WARNING.equals(message.getLevel())) {
            this.hasWarnings = true;
        }
        // Messages of every level are stored; only error and warning levels change the flags.
        this.messages.add(new ReportMessage(moKey, null, message));
    }

    public boolean hasErrors() {
        return this.hasErrors;
    }

    public boolean hasWarnings() {
        return this.hasWarnings;
    }

    public List<ReportMessage> getMessages() {
        // Returns the live list.
        return this.messages;
    }
}
