package com.brabetor.core.exception;

import com.brabetor.core.message.Message;

/**
 * This kind of exception is thrown if the data entered by the user are not valid. They are functional exception.
 */
public class InvalidDataException extends MessageException {

    public InvalidDataException(final Message message) {
        super(message);
    }

    public InvalidDataException(final Message message, final Exception e) {
        super(message, e);
    }

    public InvalidDataException(Message functionalMessage, String technicalMessage) {
        super(functionalMessage, technicalMessage);
    }

}
