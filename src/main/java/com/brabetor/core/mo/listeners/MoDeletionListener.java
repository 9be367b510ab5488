package com.brabetor.core.mo.listeners;

import com.brabetor.core.mo.Key;

/**
 * Interface for listening to object deletion.
 */
public interface MoDeletionListener extends MoSetListener {

    /**
     * Listener function when a MO is deleted.
     *
     * @param key key of deleted object.
     */
    public void moDeleted(Key key);

}
