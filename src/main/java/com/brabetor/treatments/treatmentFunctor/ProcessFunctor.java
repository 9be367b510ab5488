package com.brabetor.treatments.treatmentFunctor;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.services.ServicesRepository;

/**
 * The standard caller to execute a treatment. It can be instantiated
 * manually or obtained via {@link ProcessFunctorService#getProcessFunctor(ObjectType, int)}
 */
public interface ProcessFunctor {

    /**
     * Execute the business process described under the ManagedObject containing the parameters/attributes.
     *
     * @param treatmentMo A ManagedObject that contains all the needed parameters to execute the business process.
     * @param userId the user accessing the process
     * @return An int status of the execution of the business process (e.g. "OK", "OK with warning", "KO")
     * @throws Exception
     */
    public int process(ManagedObject treatmentMo, int userId, ServicesRepository servicesRepository) throws Exception;
}
