/*
 * Hook that maps a message to a possibly rewritten one; NULL hands back the same message
 * unchanged. It extends Serializable, so implementations must be serializable.
 */
package com.brabetor.treatments;

import com.brabetor.core.message.Message;

import java.io.Serializable;

/**
 * Interface for message conversion
 */
public interface MessageLevelContext extends Serializable {

    Message getOverwrittenMessage(Message message);

    public static final MessageLevelContext NULL = new MessageLevelContext() {
        @Override
        public Message getOverwrittenMessage(Message message) {
            return message;
        }
    };
}
