/*
 * Internal exception that carries a functional Message. The string constructors wrap the text as
 * the MSG parameter of msg.none. The Message constructor keeps the message and uses its formatted
 * text as the exception message.
 */
package com.brabetor.core.exception;

import com.brabetor.core.message.Message;
import com.brabetor.core.message.MessageParamStringifier;

public class InvalidCodeException extends InternalException {

    private final Message functionalMessage;

    public InvalidCodeException(String message) {
        super(message);
        this.functionalMessage = Message.error("msg.none").set("MSG", message);
    }

    public InvalidCodeException(Throwable e) {
        super(e);
        // A cause with no message would put null into MSG, so "No info" is used instead.
        this.functionalMessage = Message.error("msg.none").set("MSG", e.getMessage() == null ? "No info" : e.getMessage());
    }

    public InvalidCodeException(String message, Throwable e) {
        super(message, e);
        this.functionalMessage = Message.error("msg.none").set("MSG", message);
    }

    public InvalidCodeException(Message message) {
        // getDefaultMessage is static because it runs inside the super call, before any field can
        // be assigned.
        super(getDefaultMessage(message));
        this.functionalMessage = message;
    }

    private static String getDefaultMessage(Message message) {
        return message.format(MessageParamStringifier.NULL);
    }

    public Message getFunctionalMessage() {
        return functionalMessage;
    }

}
