/*
 * Collects classification outcomes: the engine reports each row as properly segmented or not, and
 * typology filters report the link values they read and those they accept.
 */
package com.brabetor.functionaltools.classification;

import com.brabetor.functionaltools.classification.filter.FilteredTypologySource;

public interface SegmentedInfo {
    void notSegmented();
    void properlySegmented();

    /**
     * Both typology reports default to doing nothing, so implementations override only those they
     * need.
     */
    default void addTypologySourceAndTypologyId(Integer entityId, FilteredTypologySource source, Integer typologyId) {
    }

    default void addAcceptedTypologySourceAndTypologyId(Integer entityId,  FilteredTypologySource source, Integer typologyId) {
    }

    /**
     * Discards every report; the engine passes it for cache re-validation and structure checks, so
     * those do not show up as classifications.
     */
    SegmentedInfo NULL = new SegmentedInfo() {
        @Override
        public void notSegmented() {}
        @Override
        public void properlySegmented() {}
    };
}
