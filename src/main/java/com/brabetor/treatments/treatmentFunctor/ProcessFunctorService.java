package com.brabetor.treatments.treatmentFunctor;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.services.StatelessService;

/**
 * Interface for a stateless service that allows to retrieve the actual functor that could be executed for a given
 * treatment type and its parameters.
 */
public interface ProcessFunctorService extends StatelessService<ProcessFunctorService> {

    /**
     * Return the proper functor for the TreatmentDefinition of type treatmentObjectType, with id treatmentDefId.
     *
     * @param treatmentObjectType the treatment definition object type
     * @param treatmentDefId the treatment definition id
     */
    public ProcessFunctor getProcessFunctor(ObjectType treatmentObjectType, int treatmentDefId);
}
