/*
 * Unchecked exception for Rimes failures; it can wrap an underlying exception and turns itself
 * into a localized log message.
 */
package com.brabetor.di.engine;

import com.brabetor.core.message.Message;

public class RimesException extends RuntimeException {

    private final String message;
    private final Exception exception;

    public RimesException(String message) {
        this(message, null);
    }

    public RimesException(String message, Exception exception) {
        super(message);
        this.message = message;
        this.exception = exception;
    }

    @Override public String getMessage() {
        return message;
    }

    /**
     * Without a wrapped cause, only MSG is set; with one, a different message key is used and the
     * cause's localized text is added as RIMES_MSG.
     */
    public Message getLogMessage() {
        if (exception == null) {
            return Message.error("msg.di.rimes.error").set("MSG", getLocalizedMessage());
        }
        return Message.error("msg.di.rimes.internal.error").set("RIMES_MSG", exception.getLocalizedMessage())
                .set("MSG", getLocalizedMessage());
    }
}
