/*
 * Stateless service that exposes the repository used to look up operation factories by id.
 */
package com.brabetor.core.operations;

import com.brabetor.core.services.StatelessService;

public interface MoOperationService extends StatelessService<MoOperationService> {
    OperationsRepository getRepository();
}
