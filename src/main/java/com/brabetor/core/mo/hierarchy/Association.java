/*
 * Yields the children of a managed object within a set, with a cache that can be cleared.
 */
package com.brabetor.core.mo.hierarchy;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;

import java.util.List;

public interface Association {

    List<ManagedObject> getChild(ManagedObject mo, MoSet moSet);

    void clearCache();
}
