package com.brabetor.core.mo.listeners;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;

/**
 * Interface for listening to object update.
 */
public interface MoUpdateListener extends MoSetListener {

    /**
     * Method called when mo updated.
     *
     * @param mo        mo updated.
     * @param field     field updated
     * @param formerVal former value for this field
     */
    public void moUpdated(ManagedObject mo, Field field, Object formerVal);

}
