/*
 * Hands out long ids 0, 1, 2 in order, one per nextId call.
 */
package com.brabetor.core.util.ids;

/**
 * Create unique id.
 * 
 */
public class IdCreatorLong {
    private long id = 0;

    public long nextId() {
	return id++;
    }
}
