/*
 * Collects messages in memory, in arrival order, for later retrieval through getMessages. Each
 * accepted message is also echoed to the class logger at the level chosen by the message's
 * visitor. With unicity on, a message whose formatted text hashes like an earlier one is dropped
 * from both the list and the log. Dates are ignored and flush does nothing.
 */
package com.brabetor.treatments;

import com.brabetor.core.message.Message;
import com.brabetor.core.message.MessageLevelVisitor;
import com.brabetor.core.message.MessageParamStringifier;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OperationMessageHandler implements TechnicalMessageHandler {
    private static final Log log = LogFactory.getLog(OperationMessageHandler.class);
    private final List<Message> messages = new ArrayList<>();
    private final Set<Integer> messagesHashCodes = new HashSet<>();
    /**
     * False when the no-argument constructor is used, so every message is kept.
     */
    private final boolean withUnicity;

    public OperationMessageHandler() {
        this(false);
    }

    public OperationMessageHandler(boolean withUnicity) {
        this.withUnicity = withUnicity;
    }

    @Override
    public void log(Message message) {
        addMessage(message, null);
    }

    @Override
    public void log(Message message, Date beginDate, Date endDate) {
        addMessage(message, null);
    }

    @Override
    public void log(Message message, Exception exception) {
        addMessage(message, exception);
    }

    @Override
    public void log(Message message, Exception exception, Date beginDate, Date endDate) {
        addMessage(message, exception);
    }

    private void addMessage(Message message, Exception exception) {
        // A rejected duplicate skips storing, logging and the exception log alike.
        if (checkUnicity(message)) {
            messages.add(message);
            message.visit(new MessageLevelVisitor() {
                @Override
                public void error(Message error) {
                    log.error(error);
                }

                @Override
                public void warning(Message warning) {
                    log.warn(warning);
                }

                @Override
                public void info(Message info) {
                    log.info(info);
                }
            });
            if (exception != null) {
                // The exception is logged separately at error level, whatever the message's own
                // level.
                log.error(exception);
            }
        }

    }

    @Override
    public void flush(boolean close) {

    }

    private boolean checkUnicity(Message message) {
        if (!withUnicity) {
            return true;
        }
        // Formats with MessageParamStringifier.NULL and compares hash codes of the result, so two
        // messages count as duplicates whenever those hash codes are equal.
        Integer msgHashCode = message.format(MessageParamStringifier.NULL).hashCode();
        if (messagesHashCodes.contains(msgHashCode)) {
            return false;
        }
        messagesHashCodes.add(msgHashCode);
        return true;
    }

    /**
     * Returns the internal list itself, so later log calls change what the caller holds.
     */
    public List<Message> getMessages() {
        return messages;
    }
}
