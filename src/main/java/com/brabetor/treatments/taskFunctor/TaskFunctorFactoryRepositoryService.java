/*
 * Stateless service that gives access to the TaskFunctorFactoryRepository callers ask for
 * factories.
 */
package com.brabetor.treatments.taskFunctor;

import com.brabetor.core.services.StatelessService;

public interface TaskFunctorFactoryRepositoryService extends StatelessService<TaskFunctorFactoryRepositoryService> {
	TaskFunctorFactoryRepository getRepository();
	
}
