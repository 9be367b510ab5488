package com.brabetor.treatments.treatmentFunctor;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.treatments.TechnicalMessageHandler;

/**
 * Represents a functor factory for a treatment.
 */
public interface ProcessFunctorFactory {

    /**
     * The ObjectType of the TreatmentDef for which this factory is usable.
     */
    public ObjectType getTreatmentType();

    /**
     * Create the process functor.
     * @param logger used to handle messages
     * @return the process functor associated with this factory.
     */
    public ProcessFunctor create(TechnicalMessageHandler logger);
}
