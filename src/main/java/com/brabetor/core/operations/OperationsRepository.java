/*
 * Read-only lookup of the factory for an operation id; registration is left to implementations.
 */
package com.brabetor.core.operations;

public interface OperationsRepository {
    MoOperationFactory get(OperationConstants operationId);
}
