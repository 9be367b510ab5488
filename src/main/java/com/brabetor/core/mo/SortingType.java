/*
 * Sort direction, with a flag that MoSorterWithField passes to MoFieldComparator.
 */
package com.brabetor.core.mo;

public enum SortingType {
    ASCENDING(true), DESCENDING(false);

    final boolean isAscending;

    SortingType(boolean isAscending) {
        this.isAscending = isAscending;
    }

    public boolean isAscending() {
        return isAscending;
    }
}
