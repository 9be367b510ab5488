/*
 * Collects index weighting rows according to a segmentation outcome: InInfo keeps the current row
 * when it is properly segmented and ExInfo keeps it when it is not. One thus gathers the rows
 * matching an inclusion segment and the other the rows that escape an exclusion segment. Both read
 * the row from the shared accessor at callback time, so each callback must arrive while the stream
 * is positioned on the row being classified.
 */
package com.brabetor.functionaltools.index;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.functionaltools.classification.SegmentedInfo;

import java.util.ArrayList;
import java.util.List;

class FilteredIndexSegmentedInfo {
    

    static class InInfo implements SegmentedInfo {
        final private List<ManagedObject> segmentedResults = new ArrayList<>();
        final private FilteredIndexAccessorToInstrument indexAccessor;

        InInfo(FilteredIndexAccessorToInstrument indexAccessor) {
            this.indexAccessor = indexAccessor;
        }

        @Override
        public void notSegmented() {

        }

        @Override
        public void properlySegmented() {
            segmentedResults.add(indexAccessor.getIndexWeightingMo());
        }

        List<ManagedObject> getSegmentedResults() {
            return segmentedResults;
        }
    }

    static class ExInfo implements SegmentedInfo {
        final private List<ManagedObject> segmentedResults = new ArrayList<>();
        final private FilteredIndexAccessorToInstrument indexAccessor;

        ExInfo(FilteredIndexAccessorToInstrument indexAccessor) {
            this.indexAccessor = indexAccessor;
        }

        @Override
        public void notSegmented() {
            segmentedResults.add(indexAccessor.getIndexWeightingMo());
        }

        @Override
        public void properlySegmented() {

        }

        List<ManagedObject> getSegmentedResults() {
            return segmentedResults;
        }
    }
}
