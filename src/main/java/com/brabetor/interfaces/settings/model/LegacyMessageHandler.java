/*
 * Receives messages logged during a legacy XML import, with or without the exception behind them;
 * NULL discards both kinds.
 */
package com.brabetor.interfaces.settings.model;

import com.brabetor.core.message.Message;

public interface LegacyMessageHandler {
    void  log(Message message);

    void log(Message message, Exception exc);

    @SuppressWarnings("UnusedDeclaration")
    LegacyMessageHandler NULL = new LegacyMessageHandler() {
        @Override
        public void log(Message message) {
            // do nothing
        }

        @Override
        public void log(Message message, Exception exc) {
            // do nothing
        }
    };
}
