package com.brabetor.gui.mo.table.utils;

/**
 * Sorts the rows of a table again, after a value they are sorted on has changed.
 */
public interface Resorter {

    void resort();
}
