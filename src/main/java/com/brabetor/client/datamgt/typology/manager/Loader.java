package com.brabetor.client.datamgt.typology.manager;

import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;

/**
 * Loader interface.
 */
interface Loader {

    /**
     * Load a typology value
     *
     * @param moAccess MoAccess instance
     * @param moSet    MoSet instance
     * @return an array containing for each physical row the obj_id and the representation if not null
     */
    Object[][] load(final MoAccess moAccess, final MoSet moSet);

}
