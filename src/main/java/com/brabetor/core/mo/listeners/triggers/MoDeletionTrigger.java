package com.brabetor.core.mo.listeners.triggers;

import com.brabetor.core.mo.listeners.AbstractMoSetListener;
import com.brabetor.core.mo.listeners.MoDeletionListener;

/**
 * Base class for triggers reacting to object deletion.
 */
public abstract class MoDeletionTrigger extends AbstractMoSetListener implements MoDeletionListener {
    //use it for declaration of a moDeletion trigger
}
