/*
 * Tracks paging through table rows: the current page and page size, moving between pages, checking
 * for neighbours and resetting.
 */
package com.brabetor.gui.mo.table;

public interface PaginationState {
    int getCurrentPage();
    int getCountPerPage();
    void goToFirstPage();
    void goToLastPage();
    void goToNextPage();

    void goToPreviousPage();
    boolean hasPreviousPage();
    boolean hasNextPage();

    void reset();
}
