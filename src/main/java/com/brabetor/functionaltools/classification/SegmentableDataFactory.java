/*
 * Builds a segmentation result of type SR for a managed object and a filter.
 */
package com.brabetor.functionaltools.classification;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.functionaltools.classification.filter.Filter;

public interface SegmentableDataFactory<SR extends SegmentationResult> {
    SR create(ManagedObject managedObject, Filter filter);
}
