package com.brabetor.client.frames;

import java.util.Date;

/**
 * ResultsFrame: add a method to fill the search controls based on the selected line data
 *
 */
public interface ResultsFrame {
    /**
     * Fills the search fields from a selected result row.
     */
    void initialiseSelection(int portfolioId, int benchmarkId, Date date, Long rebalancingDate);
}
