package com.brabetor.treatments;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.services.StatelessService;
import com.brabetor.core.sql.Db;
import com.brabetor.treatments.repository.processor.MessageCollector;
import com.brabetor.treatments.taskFunctor.TaskFunctorFactoryRepository;
import com.brabetor.treatments.taskFunctor.TaskFunctorRepository;

/**
 * Traitment : A task that is part of a sequence. Task : A sequence
 */
public interface TreatmentsService extends StatelessService<TreatmentsService> {

    /**
     * Creates a SequencePreProcessor for the given treatment.
     */
    SequencePreProcessor create(ManagedObject treatment, int rights, Db db, TaskFunctorRepository taskFunctorRepository, TaskFunctorFactoryRepository taskFunctorFactoryRepository, MessageCollector messageCollector);

    /**
     * Rajoute des contraintes "basiques" aux contraintes fabriques
     */
    MutualExclusionAdditionalCheck getAdditionalCheck(final ObjectType treatmentType);

}
