/*
 * Callback receiving the object types affected when a MoSet is reset.
 */
package com.brabetor.core.mo.listeners;

import com.brabetor.core.metamodel.ObjectType;

import java.util.Collection;

public interface MoResetListener extends MoSetListener {
    public void moSetReset(Collection<ObjectType> types);
}
