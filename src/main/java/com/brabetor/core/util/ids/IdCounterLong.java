/*
 * Long version of the counter: returns the current id, then adds the step; reset goes back to 1.
 */
package com.brabetor.core.util.ids;

/**
 * Retrieve unique Long id.
 * 
 */
public class IdCounterLong {
    private long id = 1;

    public synchronized Long getNextId(Long net) {
	try {
	    return id;
	} finally {
	    id += net;
	}
    }

    public synchronized void reset() {
	this.id = 1L;
    }
}
