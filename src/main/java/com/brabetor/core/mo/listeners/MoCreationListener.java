package com.brabetor.core.mo.listeners;

import com.brabetor.core.mo.ManagedObject;

/**
 * Interface for listening to object creation.
 */
public interface MoCreationListener extends MoSetListener {

    /**
     * Method called when mo created.
     *
     * @param mo new mo.
     */
    public void moCreated(ManagedObject mo);

}
