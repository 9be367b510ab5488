/*
 * Creates a SequencePreProcessor from a managed object plus the services repository, database,
 * task functor repositories and message collector. The interface fixes only these inputs, so each
 * implementation decides how it uses them.
 */
package com.brabetor.treatments;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.sql.Db;
import com.brabetor.treatments.repository.processor.MessageCollector;
import com.brabetor.treatments.taskFunctor.TaskFunctorFactoryRepository;
import com.brabetor.treatments.taskFunctor.TaskFunctorRepository;

public interface SequencePreProcessorFactory {

    SequencePreProcessor create(ManagedObject mopt, ServicesRepository servicesRepository, Db db, TaskFunctorRepository
        taskFunctorRepository, TaskFunctorFactoryRepository taskFunctorFactoryRepository, MessageCollector
        messageCollector);
}
