/*
 * Creates one EntityClassificationResult per group node for the segmentation engine, passing each
 * the shared stream, group names, segment id and classification mapping. All results from one
 * factory draw ids from the same counter.
 */
package com.brabetor.segmentation;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.stream.MoStreamFromMos;
import com.brabetor.functionaltools.classification.SegmentableDataFactory;
import com.brabetor.functionaltools.classification.filter.Filter;

import java.util.Map;

public class EntityClassificationDataFactory implements SegmentableDataFactory<EntityClassificationResult> {

    private final Map<Integer, String> groupNameByGroupId;
    private final MoStreamFromMos moStream;
    private final Integer segmentId;
    private final EntityClassificationResult.EntityClassification entityClassification;
    /**
     * Counter shared by every result this factory creates; it starts at 0 and is never reset, so
     * ids are unique within one factory instance.
     */
    private int id = 0;

    public EntityClassificationDataFactory(Integer segmentId, Map<Integer, String> groupNameByGroupId, MoStreamFromMos moStream, EntityClassificationResult.EntityClassification entityClassification) {
        this.groupNameByGroupId = groupNameByGroupId;
        this.moStream = moStream;
        this.segmentId = segmentId;
        this.entityClassification = entityClassification;
    }

    @Override
    public EntityClassificationResult create(ManagedObject udGroupMo, Filter nodeFilter) {
        // The lambda post-increments the field, so successive getNextId calls return 0, 1, 2 and
        // so on; nodeFilter is ignored.
        return new EntityClassificationResult(moStream, groupNameByGroupId, udGroupMo, segmentId, entityClassification, () -> id++);
    }

}
