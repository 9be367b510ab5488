/*
 * Holds the state for one segmentation run over Node trees. The segment, the stop-first-found flag
 * and the object type are fixed by the constructor. The result factory and the entity ID accessor
 * must be set before compute reaches a leaf, because createResult, storeCurrentNodeInCache and
 * logProperlyClassified dereference them. The cache maps each entity ID, read through the
 * accessor, to the node that entity was last classified into.
 */
package com.brabetor.functionaltools.classification.impl;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.accessors.Accessor;
import com.brabetor.functionaltools.classification.SegmentableDataFactory;
import com.brabetor.functionaltools.classification.SegmentationEngine;
import com.brabetor.functionaltools.classification.SegmentationResult;
import com.brabetor.functionaltools.classification.filter.Filter;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SegmentationEngineContextImpl implements SegmentationEngineContext {
    /**
     * Logs under the SegmentationEngine category rather than this class.
     */
    private static final Log log = LogFactory.getLog(SegmentationEngine.class);

    private final ManagedObject segmentMo;
    private final boolean stopFirstFound;
    private final ObjectType objectType;
    /**
     * False by default, so nodes evaluate full entity filters until the setter switches them to
     * date-only checks.
     */
    private boolean checkSegmentationStructure = false;

    /**
     * Holds one entry per entity ID; a later classification of the same entity overwrites it, and
     * clear or removeCache drop entries.
     */
    private final Map<Integer, Node> previousNodePerId = new HashMap<>();
    private SegmentableDataFactory<? extends SegmentationResult> segmentableDataFactory;
    private Accessor<Integer> entityIdAccessor;


    public SegmentationEngineContextImpl(final ManagedObject segmentMo, final boolean stopFirstFound, final ObjectType objectType) {
        this.segmentMo = segmentMo;
        this.stopFirstFound = stopFirstFound;
        this.objectType = objectType;
    }

    public void setCheckSegmentationStructure(final boolean checkSegmentationStructure) {
        this.checkSegmentationStructure = checkSegmentationStructure;
    }

    @Override
    public ManagedObject getSegmentMo() {
        return this.segmentMo;
    }

    @Override
    public boolean checkSegmentationStructure() {
        return checkSegmentationStructure;
    }

    @Override
    public boolean stopFirstFound() {
        return this.stopFirstFound;
    }

    @Override
    public void storeCurrentNodeInCache(Node node) {
        // The key is whatever the accessor returns at call time, so the accessor must point at the
        // entity currently being computed.
        this.previousNodePerId.put(this.entityIdAccessor.get(), node);
    }

    @Override
    public void logProperlyClassified() {
        // The guard avoids building the message string when debug logging is off.
        if (log.isDebugEnabled()) {
            log.debug(this.objectType.getName() + " id=" + this.entityIdAccessor.get() + " properly segmented in group: " + this.toString());
        }
    }

    @Override
    public <SR extends SegmentationResult> SR createResult(final ManagedObject group, final Filter filter) {
        // Unchecked cast to the caller's SR; a null factory causes a NullPointerException here.
        return (SR) this.segmentableDataFactory.create(group, filter);
    }

    public void clear() {
        this.previousNodePerId.clear();
    }

    public void removeCache(Integer entityId) {
        this.previousNodePerId.remove(entityId);
    }

    public Node getFromCache(final Integer entityId) {
        return this.previousNodePerId.get(entityId);
    }

    public <SR extends SegmentationResult> void setSegmentableDataFactory(final SegmentableDataFactory<SR> segmentableDataFactory) {
        this.segmentableDataFactory = segmentableDataFactory;
    }

    public void setEntityIdAccessor(Accessor<Integer> entityIdAccessor) {
        this.entityIdAccessor = entityIdAccessor;
    }

    public SegmentableDataFactory<? extends SegmentationResult> getSegmentableDataFactory() {
        return this.segmentableDataFactory;
    }
}
