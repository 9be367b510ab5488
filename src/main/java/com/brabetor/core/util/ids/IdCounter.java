/*
 * Thread-safe counter starting at 1: each call returns the current id, then adds the given step.
 */
package com.brabetor.core.util.ids;

/**
 * Retrieve unique id.
 * 
 */
public class IdCounter {
    private int id = 1;

    public synchronized Integer getNextId(Integer net) {
	try {
	    return id;
	} finally {
	    id += net;
	}
    }

    public synchronized void reset() {
	this.id = 1;
    }
}
