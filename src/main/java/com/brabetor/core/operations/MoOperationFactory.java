/*
 * Creates an operation from its argument bytes; getName identifies the factory in messages.
 */
package com.brabetor.core.operations;

public interface MoOperationFactory<T extends MoOperation> {
    String getName();

    T create(byte[] arguments);
}
