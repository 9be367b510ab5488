package com.brabetor.client.framemanager;

import com.brabetor.core.metamodel.ObjectType;

public interface OpenFrameRepository {

    /**
     * Return the OpenFrameFunctor corresponding to an Object Type
     * 
     * @param objectType the required ObjectType of the open frame functor
     * @return the OpenFrameFunctor corresponding to the given ObjectType, or null if not found
     */
    public OpenFrameFunctor get(ObjectType objectType);

}
