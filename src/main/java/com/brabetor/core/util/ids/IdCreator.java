/*
 * Hands out int ids 0, 1, 2 in order, one per nextId call.
 */
package com.brabetor.core.util.ids;

/**
 * Create unique id.
 * 
 */
public class IdCreator {
    private int id = 0;

    public int nextId() {
	return id++;
    }
}
