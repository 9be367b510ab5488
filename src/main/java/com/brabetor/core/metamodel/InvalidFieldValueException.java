/*
 * Unchecked error for a bad field value that keeps the field and the Message. Its text names the
 * field and its type and formats the message with MessageParamStringifier.NULL.
 */
package com.brabetor.core.metamodel;

import com.brabetor.core.message.Message;
import com.brabetor.core.message.MessageParamStringifier;

public class InvalidFieldValueException extends RuntimeException {

	private final Field field;
	private final Message errorMessage;

	public InvalidFieldValueException(final Field field, final Message message) {
		super("Field '" + field.getName() + "' of type '" + field.getObjectType().getName() + "' error: "+ message.format(MessageParamStringifier.NULL));
		this.field = field;
		this.errorMessage = message;
	}

    public Message getErrorMessage() {
        return errorMessage;
    }

	public Field getField() {
		return field;
	}

}
