/*
 * Decorator that forwards messages to another TechnicalMessageHandler while dropping repeats and
 * capping how many messages share a key. Each message is first filtered by its hash code and then
 * counted per key hash code. Up to maxMessages pass through, the next one is replaced by a single
 * notice at the same level, and any later ones are dropped. A maxMessages of zero disables the
 * cap. The counters are kept for the decorator's lifetime and never reset.
 */
package com.brabetor.treatments;

import com.brabetor.core.message.Message;
import com.brabetor.core.message.MessageLevelVisitor;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class LimitedMessageHandlerDecorator implements TechnicalMessageHandler {
    private final TechnicalMessageHandler messageHandler;
    private final int maxMessages;
    /**
     * Counters are keyed by the key's hash code, so keys with equal hash codes share one counter.
     */
    private final Map<Integer, Integer> messageCountByKeyHashCode = new HashMap<>();
    /**
     * Hash codes of every message seen so far; a message matching one of them is dropped before it
     * is counted.
     */
    private final Set<Integer> alreadyLoggedMessage = new HashSet<>();
    private final boolean withoutLimitation;

    public LimitedMessageHandlerDecorator(TechnicalMessageHandler messageHandler, int maxMessages) {
        this.messageHandler = messageHandler;
        this.maxMessages = maxMessages;
        // Zero means unlimited. A negative value makes every count exceed the limit without ever
        // equalling maxMessages + 1, so all messages are dropped and no notice is sent.
        this.withoutLimitation = maxMessages == 0;
    }

    @Override
    public void log(Message message) {
        log(message, (Date) null, null);
    }

    @Override
    public void log(Message message, Date beginDate, Date endDate) {
        this.log(message, null, beginDate, endDate);
    }

    @Override
    public void log(Message message, Exception exception) {
        this.log(message, exception, null, null);
    }

    @Override
    public void log(Message message, Exception exception, Date beginDate, Date endDate) {
        Integer msgHashCode = message.hashCode();
        // Filtering repeats runs before counting, so a repeated message does not use up any of its
        // key's allowance.
        if (alreadyLoggedMessage.contains(msgHashCode)) {
            return;
        } else {
            alreadyLoggedMessage.add(msgHashCode);
        }

        Integer keyHashCode = message.getKey().hashCode();
        Integer messageCount = messageCountByKeyHashCode.get(keyHashCode);
        if (messageCount == null) {
            messageCount = 0;
        }
        messageCount = messageCount + 1;


        messageCountByKeyHashCode.put(keyHashCode, messageCount);
        // Example with maxMessages 2: counts 1 and 2 are forwarded, count 3 sends the limitation
        // notice once, and counts 4 and up are dropped silently.
        if (!withoutLimitation && messageCount > maxMessages) {
            if (messageCount == maxMessages + 1) {
                logLimitationMessage(message, exception, beginDate, endDate);
            }
        } else {
            logMessage(message, exception, beginDate, endDate);
        }
    }

    @Override
    public void flush(boolean close) {
        messageHandler.flush(close);
    }

    /**
     * Builds the notice at the original message's level through the visitor, with MAX set to the
     * limit and the original message embedded as MESSAGE. It is sent with the same exception and
     * dates.
     */
    private void logLimitationMessage(Message message, Exception exception, Date beginDate, Date endDate) {
        message.visit(new MessageLevelVisitor() {
            @Override
            public void error(Message error) {
                Message limitMessage = Message.error("message.limitation.reached").set("MAX", maxMessages).setRawMessage("MESSAGE", message);
                logMessage(limitMessage, exception, beginDate, endDate);
            }

            @Override
            public void warning(Message warning) {
                Message limitMessage = Message.warning("message.limitation.reached").set("MAX", maxMessages).setRawMessage("MESSAGE", message);
                logMessage(limitMessage, exception, beginDate, endDate);
            }

            @Override
            public void info(Message info) {
                Message limitMessage = Message.info("message.limitation.reached").set("MAX", maxMessages).setRawMessage("MESSAGE", message);
                logMessage(limitMessage, exception, beginDate, endDate);
            }
        });
    }

    @Override
    public Message getOverwrittenMessage(Message message) {
        return messageHandler.getOverwrittenMessage(message);
    }

    /**
     * A null exception goes to the wrapped handler's exception-free overload instead of passing
     * null through.
     */
    private void logMessage(Message message, Exception exception, Date beginDate, Date endDate) {
        if (exception != null) {
            messageHandler.log(message, exception, beginDate, endDate);
        } else {
            messageHandler.log(message, beginDate, endDate);
        }
    }

}
