package com.brabetor.client.datamgt.instrument.instrData;

import com.brabetor.core.mo.ManagedObject;

/**
 * Strategic interface. Gives a chance to tell if the instrument data
 * is considered empty or not.
 *
 */
public interface EmptyInstrDataFunctor {

    /**
     *
     * @param currentInstrData instrument data to check
     * @return true if instrument data given is considered empty, false otherwise
     */
    boolean isEmptyInstrData(ManagedObject currentInstrData);

}
