/*
 * Stores operation factories in a HashMap keyed by operation id. Looking up an unknown id and
 * registering an id a second time both fail with InvalidCodeException.
 */
package com.brabetor.core.operations;

import com.brabetor.core.exception.InvalidCodeException;

import java.util.HashMap;
import java.util.Map;

public class DefaultOperationsRepository implements OperationsRepository {
    private final Map<OperationConstants, MoOperationFactory> operations;


    public DefaultOperationsRepository() {
        operations = new HashMap<>();
    }

    public MoOperationFactory get(OperationConstants operationId) {
        MoOperationFactory operationFactory = operations.get(operationId);
        // Throwing here instead of returning null spares callers a null check after get.
        if (operationFactory == null) {
            throw new InvalidCodeException(operationId + " is unknown");
        }
        return operationFactory;
    }

    public void register(MoOperationFactory factory, OperationConstants operationId) {
        // The new factory is stored only when the id is free, so after the exception the earlier
        // registration is kept.
        Object previousFactory = operations.putIfAbsent(operationId, factory);
        // The message names both the rejected factory and the one already registered, to help
        // locate the clash.
        if (previousFactory != null) {
            throw new InvalidCodeException(operationId + " is already registered " + factory.getName() + " conflicts with " + ((MoOperationFactory) previousFactory).getName());
        }
    }
}
