package com.brabetor.client.frames;

import com.brabetor.core.metamodel.ObjectType;

/**
 * Handle the change of {@linkplain ObjectType entityType} and {@linkplain com.brabetor.core.mo.ManagedObject#getID() entityId} of a frame
 */
public interface FixableActionFrame {

    /**
     * fix selected entity
     *
     * @param entityType entity Type
     * @param entityId entity id
     */
    void selectEntity(ObjectType entityType, Integer entityId);

}
