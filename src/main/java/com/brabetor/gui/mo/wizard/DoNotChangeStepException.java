/*
 * Checked exception that a step panel throws from next to refuse moving on; the wizard shows its
 * Message as an error.
 */
package com.brabetor.gui.mo.wizard;

import com.brabetor.core.message.Message;

public class DoNotChangeStepException extends Exception {

    private final Message brabetorMessage;

    public Message getBrabetorMessage() {
        return brabetorMessage;
    }

    public DoNotChangeStepException(final Message message) {
        this.brabetorMessage = message;
    }
}
