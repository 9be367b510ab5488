/*
 * Callbacks Node uses during compute and apply: the segment, the structure-check and
 * stop-at-first-match switches, caching the matched node, logging a classification, and creating
 * results.
 */
package com.brabetor.functionaltools.classification.impl;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.functionaltools.classification.SegmentationResult;
import com.brabetor.functionaltools.classification.filter.Filter;

public interface SegmentationEngineContext {

    ManagedObject getSegmentMo();

    boolean checkSegmentationStructure();

    boolean stopFirstFound();

    void storeCurrentNodeInCache(Node node);

    void logProperlyClassified();

    <SR extends SegmentationResult> SR createResult(ManagedObject group, Filter filter);
}
