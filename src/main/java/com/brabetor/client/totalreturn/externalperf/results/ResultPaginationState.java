package com.brabetor.client.totalreturn.externalperf.results;

import com.brabetor.gui.restitution.SummaryRestitutionStateProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through result columns in fixed groups of five; offset is the zero-based page and
 * maxOffset the page count derived by setCount.
 */
class ResultPaginationState implements PaginationState {

    /** Observer of change in selection of results. */
    private final List<TransposedPaginationChangeListener> changeListeners = new ArrayList<TransposedPaginationChangeListener>();

    /**
     * Zero-based index of the currently displayed page.
     */
    private int offset = 0;

    /** Maximum number of columns to be displayed at the same time. */
    private static final int MAX_DISPLAYED_COLS = 5;

    /** Number of pages */
    private int maxOffset;

    /**
     * Go to previous page.
     * 
     * @param currentState
     *            current state of overview restitution
     */
    public void previous(SummaryRestitutionStateProvider.State currentState) {
        if (offset > 0) {
            --offset;
            fireChangeOccured(currentState);
        }
    }

    /**
     * Go to next page.
     * 
     * @param currentState
     *            current state of overview restitution
     */
    public void next(SummaryRestitutionStateProvider.State currentState) {
        // With maxOffset 0 (no results) this never advances, so offset stays 0.
        if (offset < maxOffset - 1) {
            ++offset;
            fireChangeOccured(currentState);
        }
    }

    /**
     * Get back to first page.
     * 
     * @param currentState
     *            current state of overview restitution
     */
    public void first(SummaryRestitutionStateProvider.State currentState) {
        if (offset != 0) {
            offset = 0;
            fireChangeOccured(currentState);
        }
    }

    /**
     * Go to last page.
     * 
     * @param currentState
     *            current state of overview restitution
     */
    public void last(SummaryRestitutionStateProvider.State currentState) {
        // When maxOffset is 0 this sets offset to -1, giving page number 0 and a negative min
        // index.
        if (offset != maxOffset - 1) {
            offset = maxOffset - 1;
            fireChangeOccured(currentState);
        }
    }

    /**
     * @return current page number, starting at 1
     */
    public int getCurrentPageNumber() {
        return offset + 1;
    }

    /** {@inheritDoc} */
    public int getNumberOfPage() {
        return maxOffset;
    }

    /** {@inheritDoc} */
    public boolean isLastPage() {
        return getCurrentPageNumber() == getNumberOfPage();
    }

    /** {@inheritDoc} */
    public boolean isFirstPage() {
        return getCurrentPageNumber() == 1;
    }

    /**
     * Set range count.
     * @param count count to set
     */
    public void setCount(int count) {
        // Ceiling division: 12 columns give 2 full pages plus a remainder of 2, so 3 pages; 10
        // give exactly 2; 0 gives 0.
        int q = count / MAX_DISPLAYED_COLS;
        int r = count % MAX_DISPLAYED_COLS;
        if (r == 0) {
            maxOffset = q;
        } else {
            maxOffset = q + 1;
        }
    }

    /**
     * Reset pagination to first page.
     */
    public void reset() {
        // Listeners are not notified here, and maxOffset is left as is.
        this.offset = 0;
    }

    /**
     * Notify all change listeners of pagination state change.
     * @param currentState current state of overview restitution
     */
    private void fireChangeOccured(SummaryRestitutionStateProvider.State currentState) {
        for (TransposedPaginationChangeListener listener : changeListeners) {
            listener.changeOccured(currentState);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void addChangeListener(TransposedPaginationChangeListener listener) {
        changeListeners.add(listener);
    }

    /** {@inheritDoc} */
    @Override
    public int getMinPageIndex() {
        // Half-open range [min, max): page 2 (offset 1) covers indices 5 to 9. The max is not
        // clipped to the count, so the last page may run past it.
        return offset * MAX_DISPLAYED_COLS;
    }

    /** {@inheritDoc} */
    @Override
    public int getMaxPageIndex() {
        return (offset + 1) * MAX_DISPLAYED_COLS;
    }

    /** {@inheritDoc} */
    public int getNumberOfColumnsPerPage() {
        return MAX_DISPLAYED_COLS;
    }
}
