/*
 * Exposes a node's segmentation result, cast to whatever result type the caller expects.
 */
package com.brabetor.functionaltools.classification;

public interface ResultNode {
    <SR extends SegmentationResult> SR getSegmentationResult();
}
