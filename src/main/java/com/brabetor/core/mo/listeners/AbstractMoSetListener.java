package com.brabetor.core.mo.listeners;

/**
 * Common base for listeners; adds no methods of its own.
 */
public abstract class AbstractMoSetListener implements MoSetListener {
    //use it for shorter declaration if all methods should be implemented
}
