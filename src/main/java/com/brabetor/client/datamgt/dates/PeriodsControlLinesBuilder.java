/*
 * Builds the flat list of tree-table lines for the portfolios in a local MoSet, grouped by a
 * classification. Each portfolio becomes an editable leaf line that carries copies of the
 * configured date fields. A root line and bucket lines are added on demand, following each
 * bucket's chain of parents. Line ids are given out in sequence from the map's size, and each line
 * records its parent's id, so the tree is described only by those parent links.
 */
package com.brabetor.client.datamgt.dates;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.segmentation.EntityClassification;
import com.brabetor.metamodel.typology.TEntityTypeType;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PeriodsControlLinesBuilder extends AbstractLinesBuilder {

	public static class ClassificationRootLine implements RootLine {
		private final EntityClassification entityClassification;

		public ClassificationRootLine(EntityClassification entityClassification) {
			this.entityClassification = entityClassification;
		}

		public EntityClassification getEntityClassification() {
			return entityClassification;}
	}

	/**
	 * The entity fields are the portfolio date fields to show; each one becomes a date column on
	 * every line.
	 */
	public static PeriodsControlLinesBuilder init(MoDescriptionHandler descriptionHandler, Field... entityFields) {
		return new PeriodsControlLinesBuilder(descriptionHandler, entityFields);
	}

	private PeriodsControlLinesBuilder(MoDescriptionHandler descriptionHandler, Field... entityFields) {
		super(descriptionHandler, entityFields);
	}

	@Override
	public MoList createLines(MoSet localMoSet, RootLine root) {
		// Any other kind of root yields null rather than an empty list.
		if (root instanceof ClassificationRootLine) {
			EntityClassification entityClassification = ((ClassificationRootLine) root).getEntityClassification();
			if (entityClassification == null) {
				entityClassification = EntityClassification.NO_CLASSIFICATION;
			}	
			return createLinesForClassification(localMoSet, entityClassification);
		}
		
		return null;
	}

	private MoList createLinesForClassification(MoSet localMoSet, EntityClassification entityClassification) {
		final MoList entityMos = localMoSet.getAll(PortfolioType.INSTANCE);
		MoStringifier entityStringifier = descriptionHandler.getStringifier(PortfolioType.INSTANCE);
		Map<Integer, ManagedObjectBuilder> buildersById = new HashMap<>();
		for(ManagedObject entityMo : entityMos) {
			// Ids equal the map size at the time they are given, so portfolio lines get 0 to n-1.
			// For example, three portfolios get ids 0, 1 and 2.
			ManagedObjectBuilder builder = ManagedObjectBuilder.init(objectType)
					.set(idField, buildersById.keySet().size())
					.set(nameField, entityStringifier.toString(entityMo, localMoSet))
					.set(entityIdField, entityMo.get(PortfolioType.ID))
					.set(entityTypeIdField, TEntityTypeType.PORTFOLIO)
					.set(aggregationField, false)
					.set(editableField, true)
					.set(selectableField, true);
			for(String dateFieldName : entityDateFieldNames) {
				// Each date is read from the portfolio through the field of the same name on its
				// object type.
				builder.set(getDateField(dateFieldName), (Date)entityMo.get(entityMo.getObjectType().getField(dateFieldName)));
			}
			buildersById.put(builder.getMo().get(idField), builder);
		}

		createBuckets(buildersById, entityClassification);

		return getBuilderMos(buildersById);
	}

	private void createBuckets(Map<Integer, ManagedObjectBuilder> buildersById, EntityClassification entityClassification) {
		// Taking a copy before any bucket line exists means the loop covers only portfolio lines,
		// and buildersById can grow while the loop runs.
		final List<ManagedObjectBuilder> builders = new ArrayList<>(buildersById.values());
		Map<Integer, Integer> lineIdByBucketId = new HashMap<>();
		// The root line takes the next id, 3 in the three-portfolio example. It has no entity id
		// and no parent.
		Integer rootLineId = createBucketLine(buildersById, null, entityClassification.getRootName(), null);
		for (ManagedObjectBuilder builder : builders) {
			Integer entityId = builder.getMo().get(entityIdField);
			final Integer bucketId = entityClassification.getBucket(entityId);
			
			// A portfolio with no bucket is placed directly under the root.
			if(bucketId == null) {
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

	private Integer createBucketLine(Map<Integer, ManagedObjectBuilder> buildersById, Integer bucketId, String name, Integer parentId) {
		// Keys are always 0 to size-1 without gaps, so the size is the next unused id and never
		// collides with an existing one.
		Integer key = buildersById.keySet().size();
		ManagedObjectBuilder builder = ManagedObjectBuilder.init(objectType)
				.set(idField, key)
				.set(entityIdField, bucketId)
				.set(nameField, name)
				.set(parentField, parentId)
				.set(aggregationField, true)
				.set(selectableField, true)
				.set(editableField, false)
				.set(entityTypeIdField, bucketId == null ? TEntityTypeType.CLASSIFICATION : TEntityTypeType.BUCKET);
		buildersById.put(key, builder);
		return key;
	}

	/**
	 * Creates ancestors before their child so the parent id is known. For example, if bucket B has
	 * parent A and A has none, A is created under the root, then B under A. The lineIdByBucketId
	 * map ensures each bucket gets one line per build.
	 */
	private Integer getOrCreateParentLines(Integer bucketId, EntityClassification entityClassification, Map<Integer, ManagedObjectBuilder> moBuilderByEntityId, Integer rootLineId, Map<Integer, Integer> lineIdByBucketId) {
		Integer lineId = lineIdByBucketId.get(bucketId);	

		if(lineId == null) {
			Integer parentBucketId = entityClassification.getParentBucket(bucketId);
			Integer parentLineId;
			if(parentBucketId == null ) {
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
		// Walks up the parent chain until it reaches a line with no parent.
		Integer parentId = parentBuilder.getMo().get(parentField);
		if(parentId != null) {
			ManagedObjectBuilder upperBuilder = buildersById.get(parentId);
			recomputeParentStatus(upperBuilder, buildersById);
		}
	}

	private MoList getBuilderMos(Map<Integer, ManagedObjectBuilder> buildersById) {
		MoList mos = new MoList();
		// Lines come out in HashMap value order, which is not sorted by id; parents are linked
		// only through the parent field.
		for(ManagedObjectBuilder builder : buildersById.values()) {
			mos.add(builder.getMo());
		}
		return mos;
	}

}
