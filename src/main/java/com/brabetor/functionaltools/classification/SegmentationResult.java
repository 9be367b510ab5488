/*
 * Result attached to a segment node: apply is told whether it is for a leaf, and addChild links a
 * child result.
 */
package com.brabetor.functionaltools.classification;

public interface SegmentationResult<SR extends SegmentationResult> {
    void apply(boolean leaf);
    void addChild(SR result);

    /**
     * No-op result that ignores every call.
     */
    SegmentationResult NULL = new SegmentationResult() {
        @Override
        public void apply(boolean leaf) {
        }
        @Override
        public void addChild(SegmentationResult result) {
        }
    };
}
