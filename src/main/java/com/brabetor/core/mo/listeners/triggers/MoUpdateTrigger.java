package com.brabetor.core.mo.listeners.triggers;

import com.brabetor.core.mo.listeners.AbstractMoSetListener;
import com.brabetor.core.mo.listeners.MoUpdateListener;

/**
 * Base class for triggers reacting to object update.
 */
public abstract class MoUpdateTrigger extends AbstractMoSetListener implements MoUpdateListener {
    //use it for declaration of a moUpdate trigger
}
