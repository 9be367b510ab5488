/*
 * Stands in as the classification when no segment is selected. Every bucket lookup answers null,
 * and getName answers an empty string. getClassificationMos lists each entity of the template's
 * entity type as a flat row, and it reads each entity through an EntityTypeInfoVisitor.
 */
package com.brabetor.client.components.classifications;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.metamodel.segmentation.EntityClassification;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

class NoClassification implements EntityClassification {

	private final MoSet moSet;
	private final EntityTypeInfoVisitor entityTypeInfoVisitor;

	NoClassification(MoSet moSet, Integer templateEntityTypeId) {
		this.moSet = moSet;
		entityTypeInfoVisitor = new EntityTypeInfoVisitor();
		// visitType receives the visitor once, here, and getClassificationMos later reads the
		// entity type and each entity's id, name and code from that same visitor.
		TProcessTemplateTypeType.visitType(templateEntityTypeId, entityTypeInfoVisitor);
	}

	public Integer getBucket(Integer entityId) {
		return null;
	}

	public MoList getBuckets() {
		return null;
	}

	public Integer getGroupId(Integer entityClassficationId) {
		return null;
	}

	public Integer getParentBucket(Integer bucketId) {
		return null;
	}

	public String getName(Integer bucketId) {
		return "";
	}

	public String getCode(Integer bucketId) {
		return null;
	}

	public Integer getOrder(Integer bucketId) {
		return null;
	}

	public Collection<ManagedObject> getClassificationMos() {
		List<ManagedObject> all = moSet.getAll(entityTypeInfoVisitor.getEntityType());
		List<ManagedObject> results = new ArrayList<ManagedObject>();
		// IDs are synthetic and numbered from zero in list order, so three entities get 0, 1 and
		// 2. PARENT_ID is null and ORDER is never set, so every row sits at the top level.
		int i = 0;
		for (ManagedObject entityMo : all) {
			ManagedObject mo = ManagedObjectBuilder.init(EntityClassificationType.INSTANCE)
					.set(EntityClassificationType.ID, i++)
					.set(EntityClassificationType.ENTITY_ID, entityTypeInfoVisitor.getId(entityMo))
					.set(EntityClassificationType.NAME, entityTypeInfoVisitor.getName(entityMo, moSet))
					.set(EntityClassificationType.CODE, entityTypeInfoVisitor.getCode(entityMo, moSet))
					.set(EntityClassificationType.PARENT_ID, (Integer) null)
					.getMo();
			results.add(mo);
		}
		return results;
	}

	public String getRootName() {
		return ATRResource.getString("workflow.no.classification");
	}

	public boolean isWithoutClassification() {
		return true;
	}
}
