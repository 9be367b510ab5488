/*
 * Callbacks from which Message.visit picks one according to the message's level.
 */
package com.brabetor.core.message;

public interface MessageLevelVisitor {
    void error(Message message);

    void warning(Message message);

    void info(Message message);
}
