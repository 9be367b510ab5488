/*
 * Pairs the frame to open for an object type and id with the right guarding it.
 */
package com.brabetor.attrib.client.panels.reporting.action;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;

public interface FrameMoProvider {
    ManagedObject get(ObjectType type, Integer id);

    ManagedObject getUnitRightMo();
}
