/*
 * Declares a hook that receives a MoSet, its key filter and the excluded object types, with a
 * default that does nothing.
 */
package com.brabetor.web;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoKeyFilter;

import java.util.Set;

public interface MoSetToDbInterceptor {

    /**
     * Ignores all three arguments, for callers that need no pre-treatment.
     */
    MoSetToDbInterceptor NULL = (moSet, filter, objectTypesToExclude) -> {
    };

    void intercept(MoSet moSet, MoKeyFilter filter, Set<ObjectType> objectTypesToExclude);

}
