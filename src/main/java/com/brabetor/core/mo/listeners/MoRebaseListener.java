package com.brabetor.core.mo.listeners;

/**
 * Interface for listening to moSet rebase.
 */
public interface MoRebaseListener extends MoSetListener {

    /**
     * Listener function when a rebase happen.
     */
    public void moSetRebase();

}
