/*
 * Sends messages tied to a stream field to a handler, and provides two ready-made handlers. NULL
 * logs each message at info level and ignores the field. EXCEPTION throws a MessageException on
 * the first message.
 */
package com.brabetor.di.followup;

import com.brabetor.core.exception.MessageException;
import com.brabetor.core.message.Message;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Message handler with an additional context stream field.
 *
 */
public interface DIMessageHandler {

    DIMessageHandler NULL = new DIMessageHandler() {

        private final Log log = LogFactory.getLog(DIMessageHandler.class);

        @Override
        public void addMessage(String streamField, Message message) {
            log.info(message.toString());
        }
    };

    DIMessageHandler EXCEPTION = (streamField, message) -> {
        throw new MessageException(message);
    };

    void addMessage(String streamField, Message message);
}
