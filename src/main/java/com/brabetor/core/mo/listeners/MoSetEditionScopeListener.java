package com.brabetor.core.mo.listeners;

/**
 * Interface for listening to edition scope
 */
public interface MoSetEditionScopeListener {

    /**
     * Listener function when an edition scope is starting.
     */
    public void startEdit();

    /**
     * Listener function when an edition scope is ending.
     */
    public void endEdit();

}
