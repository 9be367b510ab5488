package com.brabetor.core.exception;

import com.brabetor.core.message.Message;

public interface FunctionalException {
    /**
     * Get the functional message associated with the exception. Those messages can be displayed directly to the user.
     */
    Message getFunctionalMessage();
}
