/*
 * Contract that gives a MemoryAccessorHolder per field and applies MoOperation lists from a start
 * index, with a boolean result.
 */
package com.brabetor.di.engine.load.dispatching;

import com.brabetor.core.metamodel.Field;
import com.brabetor.di.engine.load.plans.MoOperation;
import com.brabetor.di.engine.load.utils.MemoryAccessorHolder;

import java.util.List;

public interface ApplyDispatchedMoOperations {

    MemoryAccessorHolder getAccessor(Field field);

    boolean dispatch(List<MoOperation> moOperations, int fromIndex);
}
