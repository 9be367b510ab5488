/*
 * Sort direction for table data: ascending or descending.
 */
package com.brabetor.gui.mo.table;

public enum Sort {
    ASCENDING,
    DESCENDING
}
