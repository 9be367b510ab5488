/*
 * Runs a segmentation engine over a stream of entities to produce classification managed objects,
 * and serializes those objects together with the related segment and group definitions into a byte
 * array. Both classify methods follow the same order: install a result factory on the engine,
 * apply the engine to the stream, then walk the results with a fresh
 * EntityClassificationResultFunctor and return the objects it gathered. The engine carries this
 * state between calls, so the factory must be set before apply runs. Serialization writes several
 * object lists to one stream, and two of those lists are loaded from the database while writing.
 */
package com.brabetor.segmentation;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.stream.MoStreamFromMos;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.functionaltools.classification.SegmentationEngine;
import com.brabetor.functionaltools.classification.SegmentedInfo;
import com.brabetor.functionaltools.classification.filter.accessors.FilteredAccessor;
import com.brabetor.metamodel.segmentation.UdGroupLgType;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdSegmentLgType;
import com.brabetor.metamodel.segmentation.UdSegmentType;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ClassificationOperationUtils {

    public static List<ManagedObject> classifyPtf(SegmentationEngine segmentationEngine, Integer segmentId,
                                                  EntityClassificationResult.EntityClassification entityClassification, FilteredAccessor accessor,
                                                  MoStreamFromMos ptfMoStream) {
        // The factory gets an empty group-name map, so when the classification declares a name
        // field each node falls back to its group's own EXT_NAME.
        segmentationEngine.initResultFactory(new EntityClassificationDataFactory(segmentId, new HashMap<>(),
                ptfMoStream, entityClassification));
        // applyPtf takes no date, unlike the apply call in classify.
        segmentationEngine.applyPtf(ptfMoStream, accessor, SegmentedInfo.NULL);
        EntityClassificationResultFunctor entityClassificationResultFunctor = new EntityClassificationResultFunctor();
        // Walks the engine's result tree; the functor copies each node's result objects into one
        // list in visit order.
        segmentationEngine.processResults(entityClassificationResultFunctor);

        return entityClassificationResultFunctor.getEntityClassifMos();
    }

    /**
     * Variant where the caller supplies the factory, so group names and the id counter come from
     * outside; the engine applies the stream as of endDate.
     */
    public static List<ManagedObject> classify(SegmentationEngine segmentationEngine, FilteredAccessor accessor, MoStreamFromMos entityMoStream, Date endDate, EntityClassificationDataFactory factory) {
        segmentationEngine.initResultFactory(factory);
        segmentationEngine.apply(entityMoStream, accessor, SegmentedInfo.NULL, endDate);
        EntityClassificationResultFunctor entityClassificationResultFunctor = new EntityClassificationResultFunctor();
        segmentationEngine.processResults(entityClassificationResultFunctor);
        return entityClassificationResultFunctor.getEntityClassifMos();
    }

    /**
     * Writes only the given list with every field of objectType; unlike serialize, no segment or
     * group objects follow, and the last flag is false.
     */
    public static byte[] serializeOnlyEntityClassifMos(List<ManagedObject> entityClassifmos, ObjectType objectType) {
        return SerializationUtils.serializeInByteArray(objectOutputStream -> MoSerializer.serialize(objectOutputStream, objectType, objectType.getFields(),
                entityClassifmos, false));
    }

    /**
     * Five lists are written in a fixed order: entity classifications, groups, the segment,
     * segment labels, group labels. A reader must consume them in that same order. The flag is
     * true on each list except the last.
     */
    public static byte[] serialize(List<ManagedObject> entityClassifmos, ManagedObject segmentMo, List<ManagedObject> groupMos,
                                   ObjectType entityObjectType, Db db) {
        return SerializationUtils.serializeInByteArray(objectOutputStream -> {
            MoSerializer.serialize(objectOutputStream, entityObjectType,
                    entityObjectType.getFields(), entityClassifmos, true);

            MoSerializer.serialize(objectOutputStream, UdGroupType.INSTANCE,
                    UdGroupType.INSTANCE.getFields(), groupMos, true);

            MoSerializer.serialize(objectOutputStream, UdSegmentType.INSTANCE,
                    UdSegmentType.INSTANCE.getFields(), Collections.singletonList(segmentMo), true);

            MoSerializer.serialize(objectOutputStream, UdSegmentLgType.INSTANCE,
                    UdSegmentLgType.INSTANCE.getFields(), loadSegmentLgMos(db, segmentMo), true);

            MoSerializer.serialize(objectOutputStream, UdGroupLgType.INSTANCE,
                    UdGroupLgType.INSTANCE.getFields(), loadUdGroupLgMos(db, segmentMo), false);
        });
    }

    /**
     * Constrains UD_GROUP_ID to the group id and the group's segment to this segment's id,
     * selecting the label rows of the groups in this segment.
     */
    private static List<ManagedObject> loadUdGroupLgMos(Db db, ManagedObject segmentMo) {
        return db.getQueryBuilder(UdGroupLgType.INSTANCE, Constraints.and(Constraints.equal(UdGroupLgType.UD_GROUP_ID, UdGroupType.ID),
                        Constraints.equal(UdGroupType.UD_SEGMENT_ID, segmentMo.get(UdSegmentType.ID))))
                .selectAll().getQuery().executeAsMoList();
    }

    /**
     * Selects the label rows of this segment by matching their segment link to the segment's id.
     */
    private static List<ManagedObject> loadSegmentLgMos(Db db, ManagedObject segmentMo) {
        return db.getQueryBuilder(UdSegmentLgType.INSTANCE, Constraints.and(Constraints.equal(UdSegmentLgType.UD_SEGMENT_ID, UdSegmentType.ID),
                        Constraints.equal(UdSegmentType.ID, segmentMo.get(UdSegmentType.ID))))
                .selectAll().getQuery().executeAsMoList();
    }
}
