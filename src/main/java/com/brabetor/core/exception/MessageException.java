/*
 * Internal exception implementing FunctionalException that pairs a Message meant for the user with
 * a technical text. The constructors without a technical text format the Message with
 * MessageParamStringifier.NULL, so the exception message is derived from the functional one.
 */
package com.brabetor.core.exception;

import com.brabetor.core.message.Message;
import com.brabetor.core.message.MessageParamStringifier;

public class MessageException extends InternalException implements FunctionalException {

    private final Message functionalMessage;

    public MessageException(final Message message) {
        super(getDefaultMessage(message));
        this.functionalMessage = message;
    }

    public MessageException(final Message message, final Exception e) {
        super(getDefaultMessage(message), e);
        this.functionalMessage = message;
    }

    public MessageException(Message functionalMessage, String technicalMessage) {
        // Here the technical text is independent of the functional message and may differ from it.
        super(technicalMessage);
        this.functionalMessage = functionalMessage;
    }

    public MessageException(Message functionalMessage, String technicalMessage, Exception e) {
        super(technicalMessage, e);
        this.functionalMessage = functionalMessage;
    }

    /**
     * Static because it is called inside the super call, before the field is set.
     */
    private static String getDefaultMessage(Message message) {
        return message.format(MessageParamStringifier.NULL);
    }

    @Override
    public Message getFunctionalMessage() {
        return functionalMessage;
    }

}
