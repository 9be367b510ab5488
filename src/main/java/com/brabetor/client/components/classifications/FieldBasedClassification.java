/*
 * Classifies entities of a template's entity type by the value of one link field, so each bucket
 * id is a target id of that field, such as a currency id. The constructor resolves the entity type
 * through EntityTypeInfoVisitor and gets a stringifier for the target type. getBucket reads the
 * field from the entity found in moSet, and getName describes a bucket by its target object.
 * getClassificationMos turns all entities into a three-level tree of root, bucket and entity
 * nodes. Codes, orders, parent buckets and the bucket list are not provided and come back null.
 */
package com.brabetor.client.components.classifications;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.util.Utils;
import com.brabetor.metamodel.segmentation.EntityClassification;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class FieldBasedClassification implements EntityClassification {

	private final MoSet moSet;
	private final MoDescriptionHandler descriptionHandler;
	private final LinkField field;
	private final Integer templateEntityTypeId;
	private final MoStringifier stringifier;
	private final ObjectType targetType;
	private final EntityTypeInfoVisitor entityTypeInfoVisitor;

	FieldBasedClassification(MoSet moSet, MoDescriptionHandler descriptionHandler, LinkField field, Integer templateEntityTypeId) {
		this.moSet = moSet;
		this.descriptionHandler = descriptionHandler;
		this.field = field;
		this.templateEntityTypeId = templateEntityTypeId;
		this.targetType = field.getTargetType();
		this.stringifier = descriptionHandler.getStringifier(targetType);
		this.entityTypeInfoVisitor = new EntityTypeInfoVisitor();
		TProcessTemplateTypeType.visitType(templateEntityTypeId, entityTypeInfoVisitor);
	}
	
	/**
	 * Lets the combo builder recognise an existing classification on the same field and template
	 * type.
	 */
	public boolean match(LinkField field, Integer templateEntityTypeId) {
		return (field.equals(this.field)) && (Utils.equals(templateEntityTypeId, this.templateEntityTypeId));
	}

	@Override
	public Integer getBucket(Integer entityId) {
		// Returns null both when the entity is not in moSet and when its link field is empty.
		ManagedObject entityMo = moSet.findMo(KeyBuilder.createSingle(entityTypeInfoVisitor.getEntityType(), entityId));
		if (entityMo == null) return null;
		return entityMo.get(field);
	}

	@Override
	public MoList getBuckets() {
		return null;
	}

	@Override
	public Integer getGroupId(Integer entityClassficationId) {
		return getBucket(entityClassficationId);
	}

	@Override
	public Integer getParentBucket(Integer bucketId) {
		return null;
	}

	@Override
	public String getName(Integer bucketId) {
		// Bucket ids are keys of the field's target type; a bucket with no target object in moSet
		// gets the unassigned label.
		final ManagedObject typologyMo = moSet.findMo(KeyBuilder.createSingle(targetType, bucketId));
		if (typologyMo == null) {
			return ATRResource.getString("classification.unassigned");
		} else {
			return stringifier.toString(typologyMo, moSet);
		}
	}

	@Override
	public String getCode(Integer bucketId) {
		return null;
	}

	@Override
	public Integer getOrder(Integer bucketId) {
		return null;
	}

	@Override
	public Collection<ManagedObject> getClassificationMos() {
		// Node ids come from a single counter: the root takes 0, and each new bucket node and each
		// entity node takes the next value. For example, entities A and B both in bucket 5 give
		// root 0, bucket node 1 with parent 0, A as node 2 with parent 1, and B as node 3 with
		// parent 1.
		List<ManagedObject> all = moSet.getAll(entityTypeInfoVisitor.getEntityType());
		List<ManagedObject> results = new ArrayList<ManagedObject>();
		Map<Integer, Integer> alreadyCreatedBuckets = new HashMap<Integer, Integer>();
		int i = 0;
		ManagedObject rootMo = ManagedObjectBuilder.init(EntityClassificationType.INSTANCE)
				.set(EntityClassificationType.ID, i++)
				.set(EntityClassificationType.ENTITY_ID, (Integer)null)
				.set(EntityClassificationType.NAME, descriptionHandler.getName(targetType))
				.set(EntityClassificationType.CODE, (String)null)
				.set(EntityClassificationType.PARENT_ID, (Integer)null)
				.getMo();
		results.add(rootMo);
		for (ManagedObject entityMo : all) {
			final Integer bucket = getBucket(entityTypeInfoVisitor.getId(entityMo));
			// HashMap accepts a null key, so all entities without a bucket share one bucket node,
			// named through getName.
			if (alreadyCreatedBuckets.get(bucket) == null) {
				ManagedObject bucketMo = ManagedObjectBuilder.init(EntityClassificationType.INSTANCE)
						.set(EntityClassificationType.ID, i)
						.set(EntityClassificationType.ENTITY_ID, (Integer)null)
						.set(EntityClassificationType.NAME, getName(getBucket(entityTypeInfoVisitor.getId(entityMo))))
						.set(EntityClassificationType.CODE, (String)null)
						.set(EntityClassificationType.PARENT_ID, 0)
						.getMo();
				results.add(bucketMo);
				alreadyCreatedBuckets.put(bucket, i);
				i++;
			}
			// Entity nodes carry the entity id plus the name and code from EntityTypeInfoVisitor,
			// and sit under their bucket's node id.
			ManagedObject mo = ManagedObjectBuilder.init(EntityClassificationType.INSTANCE)
				.set(EntityClassificationType.ID, i)
				.set(EntityClassificationType.ENTITY_ID, entityTypeInfoVisitor.getId(entityMo))
				.set(EntityClassificationType.NAME, entityTypeInfoVisitor.getName(entityMo, moSet))
				.set(EntityClassificationType.CODE, entityTypeInfoVisitor.getCode(entityMo, moSet))
				.set(EntityClassificationType.PARENT_ID, alreadyCreatedBuckets.get(bucket))
				.getMo();
			results.add(mo);
			i++;
		}
		return results;
	}

	@Override
	public boolean isWithoutClassification() {
		return false;
	}

	@Override
	public String getRootName() {
		return descriptionHandler.getName(targetType);
	}
}
