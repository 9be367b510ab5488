/*
 * Unchecked exception that carries only a text message, with no cause and no functional message.
 */
package com.brabetor.core.exception;

public class InvalidObjectTypeException extends RuntimeException {

    public InvalidObjectTypeException(String message){
        super(message);
    }
}
