/*
 * Stateless service with a single method that produces ProcessService objects for callers that
 * need one.
 */
package com.brabetor.core.operations;

import com.brabetor.core.services.StatelessService;
import com.brabetor.core.ws.interfaces.ProcessService;

public interface ProcessServiceFactoryService extends StatelessService<ProcessServiceFactoryService> {
    /**
     * Creates a ProcessService.
     */
    ProcessService createProcessService();
}
