/*
 * Hooks for a message arriving and leaving; only outbound may throw.
 */
package com.brabetor.core.multitenant;

public interface MessageInterceptor<T> {
    void inbound(T message);
    void outbound(T message) throws Exception;
}
