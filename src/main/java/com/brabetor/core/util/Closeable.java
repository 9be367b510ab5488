/*
 * Redeclares close() without throws, so callers need not catch checked exceptions.
 */
package com.brabetor.core.util;

public interface Closeable extends AutoCloseable {
    @Override
    void close();
}
