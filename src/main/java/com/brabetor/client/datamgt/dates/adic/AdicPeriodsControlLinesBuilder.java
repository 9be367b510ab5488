/*
 * Builds the tree of lines shown for a portfolio classification: one editable line per portfolio
 * carrying its date fields, grouped under non-editable bucket lines and a single root line named
 * after the classification. createLinesForClassification first makes every portfolio line, then
 * createBuckets adds the root, gives each portfolio line a parent and creates bucket lines on
 * demand through getOrCreateParentLines. All lines sit in one map keyed by line id, and each new
 * id is the map's current size, so ids run 0, 1, 2 in creation order. Root lines other than
 * ClassificationRootLine produce no lines.
 */
package com.brabetor.client.datamgt.dates.adic;

import com.brabetor.client.datamgt.dates.AbstractLinesBuilder;
import com.brabetor.client.datamgt.dates.RootLine;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.portfolio.PortfolioValidationStateType;
import com.brabetor.metamodel.segmentation.EntityClassification;
import com.brabetor.metamodel.segmentation.PortfolioClassificationType;
import com.brabetor.metamodel.typology.TEntityTypeType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class AdicPeriodsControlLinesBuilder extends AbstractLinesBuilder {
    public static AdicPeriodsControlLinesBuilder init(MoDescriptionHandler descriptionHandler, Field... entityFields) {
        return new AdicPeriodsControlLinesBuilder(descriptionHandler, entityFields);
    }

    private AdicPeriodsControlLinesBuilder(MoDescriptionHandler descriptionHandler, Field... entityFields) {
        super(descriptionHandler, entityFields);
    }

    @Override
    public MoList createLines(MoSet localMoSet, RootLine root) {
        if (root instanceof ClassificationRootLine) {
            EntityClassification entityClassification = ((ClassificationRootLine) root).getEntityClassification();
            // A classification root without a classification still yields lines, built with
            // NO_CLASSIFICATION.
            if (entityClassification == null) {
                entityClassification = EntityClassification.NO_CLASSIFICATION;
            }
            return createLinesForClassification(localMoSet, entityClassification);
        }
        // Returns null, not an empty list, for any other kind of root line.
        return null;
    }

    private MoList createLinesForClassification(MoSet localMoSet, EntityClassification entityClassification) {
        MoList portfolioMos = localMoSet.getAll(PortfolioType.INSTANCE);
        MoList validationStateMos = localMoSet.getAll(PortfolioValidationStateType.INSTANCE);
        MoStringifier entityStringifier = descriptionHandler.getStringifier(PortfolioType.INSTANCE);
        Map<Integer, ManagedObjectBuilder> buildersById = new HashMap<>();
        for (ManagedObject portfolioMo : portfolioMos) {
            // The id is the number of lines built so far, so the third portfolio gets id 2.
            // Portfolio lines are leaves, not aggregations, and they are editable.
            ManagedObjectBuilder builder = ManagedObjectBuilder.init(objectType)
                    .set(idField, buildersById.keySet().size())
                    .set(nameField, entityStringifier.toString(portfolioMo, localMoSet))
                    .set(entityIdField, portfolioMo.get(PortfolioType.ID))
                    .set(entityTypeIdField, TEntityTypeType.PORTFOLIO)
                    .set(aggregationField, Boolean.FALSE)
                    .set(editableField, Boolean.TRUE)
                    .set(selectableField, Boolean.TRUE);

            // Each date field is copied from the portfolio when PortfolioType has a field of that
            // name, otherwise from the portfolio's validation state found by PORTFOLIO_ID, and
            // with no state object the field stays unset.
            for (String fieldName : entityDateFieldNames) {
                Field field = getField(fieldName);
                if (PortfolioType.INSTANCE.hasField(fieldName)) {
                    Field entityField = PortfolioType.INSTANCE.getField(fieldName);
                    builder.set(field, portfolioMo.get(entityField));
                } else {
                    ManagedObject validationStateMo = validationStateMos.findMo(PortfolioValidationStateType.PORTFOLIO_ID, portfolioMo.get(PortfolioType.ID));
                    if (validationStateMo != null) {
                        builder.set(field, validationStateMo.get(validationStateMo.getObjectType().getField(fieldName)));
                    }
                }
            }
            buildersById.put(builder.getMo().get(idField), builder);
        }
        createBuckets(buildersById, entityClassification);
        return getBuilderMos(buildersById);
    }

    private void createBuckets(Map<Integer, ManagedObjectBuilder> buildersById, EntityClassification entityClassification) {
        // Copying the values first matters: root and bucket lines are added to buildersById inside
        // the loop, which would break iteration over the live map, and the copy also limits the
        // loop to portfolio lines.
        List<ManagedObjectBuilder> builders = new ArrayList<>(buildersById.values());
        // Created after all portfolio lines, so with 5 portfolios the root gets id 5. Its null
        // bucket id makes it a CLASSIFICATION line with no parent.
        Integer rootLineId = createBucketLine(buildersById, null, entityClassification.getRootName(), null);

        // Keys are portfolio ids and values are the bucket (UD_GROUP_ID) each portfolio belongs
        // to.
        Map<Integer, Integer> portfolioIdByBucketId = createPortfolioIdByBucketId(entityClassification);

        // Caches the line id made for each bucket, so portfolios sharing a bucket reuse one line.
        Map<Integer, Integer> lineIdByBucketId = new HashMap<>();
        for (ManagedObjectBuilder builder : builders) {
            Integer portfolioId = builder.getMo().get(entityIdField);

            Integer bucketId = portfolioIdByBucketId.get(portfolioId);
            // A portfolio in no bucket hangs directly under the root.
            if (bucketId == null) {
                builder.set(parentField, rootLineId);
                ManagedObjectBuilder parentBuilder = buildersById.get(rootLineId);
                recomputeParentStatus(parentBuilder, buildersById);
            } else {
                Integer parentLineId = getOrCreateParentLines(bucketId, entityClassification, buildersById, rootLineId, lineIdByBucketId);
                builder.set(parentField, parentLineId);

                ManagedObjectBuilder parentBuilder = buildersById.get(parentLineId);
                recomputeParentStatus(parentBuilder, buildersById);
            }
        }
    }

    @NotNull
    private Map<Integer, Integer> createPortfolioIdByBucketId(EntityClassification entityClassification) {
        MoList bucketMoList = entityClassification.getBuckets();
        Map<Integer, Integer> portfolioIdByBucketId = new HashMap<>();
        // With no bucket list the map stays empty, and every portfolio ends up under the root.
        if (bucketMoList != null) {
            // A portfolio listed in several buckets keeps only the last one read.
            bucketMoList.forEach(portfolioClassificationMo -> portfolioIdByBucketId.put(portfolioClassificationMo.get(PortfolioClassificationType.PORTFOLIO_ID), portfolioClassificationMo.get(PortfolioClassificationType.UD_GROUP_ID)));
        }
        return portfolioIdByBucketId;
    }

    private Integer createBucketLine(Map<Integer, ManagedObjectBuilder> buildersById, Integer bucketId, String name, Integer parentId) {
        // Ids stay unique because lines are only ever added to the map, never removed.
        Integer key = buildersById.keySet().size();
        ManagedObjectBuilder builder = ManagedObjectBuilder.init(objectType)
                .set(idField, key)
                .set(entityIdField, bucketId)
                .set(nameField, name)
                .set(parentField, parentId)
                .set(aggregationField, Boolean.TRUE)
                .set(selectableField, Boolean.TRUE)
                .set(editableField, Boolean.FALSE)
                .set(entityTypeIdField, (bucketId == null) ? TEntityTypeType.CLASSIFICATION : TEntityTypeType.BUCKET);
        buildersById.put(key, builder);
        return key;
    }

    private Integer getOrCreateParentLines(Integer bucketId, EntityClassification entityClassification, Map<Integer, ManagedObjectBuilder> moBuilderByEntityId, Integer rootLineId, Map<Integer, Integer> lineIdByBucketId) {
        Integer lineId = lineIdByBucketId.get(bucketId);
        // Ancestors are created before the bucket itself so its parent line id is known. For
        // bucket 7 under top-level bucket 3, this first makes the line for 3 under the root, then
        // the line for 7 under 3, and later calls for either return the cached id.
        if (lineId == null) {
            Integer parentBucketId = entityClassification.getParentBucket(bucketId);
            Integer parentLineId;
            if (parentBucketId == null) {
                parentLineId = rootLineId;
            } else {
                parentLineId = getOrCreateParentLines(parentBucketId, entityClassification, moBuilderByEntityId, rootLineId, lineIdByBucketId);
            }

            lineId = createBucketLine(moBuilderByEntityId, bucketId, entityClassification.getName(bucketId), parentLineId);
            lineIdByBucketId.put(bucketId, lineId);
        }
        return lineId;
    }

    private void recomputeParentStatus(ManagedObjectBuilder parentBuilder, Map<Integer, ManagedObjectBuilder> buildersById) {
        // Walks up the parent links until it reaches the root line, whose parent is null.
        Integer parentId = parentBuilder.getMo().get(parentField);
        if (parentId != null) {
            ManagedObjectBuilder upperBuilder = buildersById.get(parentId);
            recomputeParentStatus(upperBuilder, buildersById);
        }
    }

    private MoList getBuilderMos(Map<Integer, ManagedObjectBuilder> buildersById) {
        MoList mos = new MoList();
        // Returns portfolio, root and bucket lines together, in the map's iteration order rather
        // than tree order.
        for (ManagedObjectBuilder builder : buildersById.values()) {
            mos.add(builder.getMo());
        }
        return mos;
    }

    /**
     * Root line carrying the classification that createLines unpacks; the classification may be
     * null.
     */
    static class ClassificationRootLine implements RootLine {
        private final EntityClassification entityClassification;

        ClassificationRootLine(EntityClassification entityClassification) {
            this.entityClassification = entityClassification;
        }

        EntityClassification getEntityClassification() {
            return entityClassification;
        }
    }
}
