/*
 * Carries an operation's id and argument bytes in, then receives either its result bytes or the
 * error it raised.
 */
package com.brabetor.core.operations;

import com.brabetor.core.exception.InvalidDataException;

public interface MoOperationContext {
    OperationConstants getOperationId();

    byte[] getArguments() throws InvalidDataException;

    void processOperationResult(byte[] result);

    void processOperationError(Throwable throwable);
}
