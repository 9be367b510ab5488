/*
 * Wraps a message together with the name of the stream field it concerns, so a caller that catches
 * it can read that field back through getStreamField.
 */
package com.brabetor.di.followup;

import com.brabetor.core.exception.MessageException;
import com.brabetor.core.message.Message;

/**
 * Extends {@link MessageException} to propagate error context to caller.
 *
 */
public class DiMessageException extends MessageException {

    private final String streamField;

    public DiMessageException(String streamField, Message message) {
        super(message);
        this.streamField = streamField;
    }

    public String getStreamField() {
        return streamField;
    }
}
