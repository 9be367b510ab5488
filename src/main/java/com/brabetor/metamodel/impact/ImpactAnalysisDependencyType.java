/*
 * Declares table IMPACT_ANALYSIS_DEPENDENCY. Its rows tie an impact id to an entity, and
 * optionally to a parent entity and a referenced entity, each given as an entity type link plus an
 * integer id. Each row also holds a change date range, trigger type, level, creation time, status
 * and status time. The static block sets only the id key and a primary-key index, and no other
 * index is declared.
 */
package com.brabetor.metamodel.impact;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.typology.TEntityTypeType;

public class ImpactAnalysisDependencyType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("ImpactAnalysisDependency").setTableName("IMPACT_ANALYSIS_DEPENDENCY");

	// types
	public static final ObjectType INSTANCE = builder.getObjectType();

	// standard fields
	public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();

	/**
	 * A required plain integer rather than a link field, so the metamodel declares no link to an
	 * owning impact type.
	 */
	public static final IntegerField IMPACT_ID = FieldFactory.init(builder, "impactId", "IMPACT_ID").setNullAllowed(false).asInteger();

	// Entity info columns ---------------------------------------------------------------------------
	// Columns to identify the parent entity
	public static final LinkField PARENT_ENTITY_TYPE_ID = FieldFactory
		.init(builder, "parentEntityTypeId", "PARENT_ENTITY_TYPE_ID")
		.setNullAllowed(true)
		.asLink(TEntityTypeType.INSTANCE);

	/**
	 * Null allowance is left at the builder default here, while the parent type link above is
	 * explicitly nullable.
	 */
	public static final IntegerField PARENT_ENTITY_ID = FieldFactory.init(builder, "parentEntityId", "PARENT_ENTITY_ID").asInteger();

	// Columns to identify the linked entities
	public static final LinkField ENTITY_TYPE_ID = FieldFactory.init(builder, "entityTypeId", "ENTITY_TYPE_ID").asLink(TEntityTypeType.INSTANCE);

	/**
	 * The entity id must be present, while its type link keeps the default null setting.
	 */
	public static final IntegerField ENTITY_ID = FieldFactory.init(builder, "entityId", "ENTITY_ID").setNullAllowed(false).asInteger();

	// Columns used to link to another entity
	public static final LinkField REF_ENTITY_TYPE_ID = FieldFactory
		.init(builder, "refEntityTypeId", "REF_ENTITY_TYPE_ID")
		.setNullAllowed(true)
		.asLink(TEntityTypeType.INSTANCE);

	public static final IntegerField REF_ENTITY_ID = FieldFactory.init(builder, "refEntityId", "REF_ENTITY_ID").asInteger();

	// Impact info columns -----------------------------------------------------------------------
	public static final DateField FROM_CHANGE_DATE = FieldFactory.init(builder, "fromChangeDate", "FROM_CHANGE_DATE").asDate();

	/**
	 * Together with FROM_CHANGE_DATE this holds a date-only range, whereas the creation and status
	 * times below are date-time.
	 */
	public static final DateField TO_CHANGE_DATE = FieldFactory.init(builder, "toChangeDate", "TO_CHANGE_DATE").asDate();

	/**
	 * Required soft link into TTriggerType's values.
	 */
	public static final LinkField TRIGGER_TYPE_ID = FieldFactory.init(builder, "triggerTypeId", "TRIGGER_TYPE_ID").setNullAllowed(false).asSoftLink(TTriggerType.INSTANCE);

	public static final IntegerField ENTITY_LEVEL = FieldFactory.init(builder, "entityLevel", "ENTITY_LEVEL").asInteger();

	public static final DateField CREATION_DATE = FieldFactory.init(builder, "creationDate", "CREATION_DATE").asDateTime();

	/**
	 * Required soft link to TImpactStatusType, whose values 1 to 3 are the resolution and
	 * calculation statuses.
	 */
	public static final LinkField STATUS_ID = FieldFactory.init(builder, "statusId", "STATUS_ID").setNullAllowed(false).asSoftLink(TImpactStatusType.INSTANCE);

	public static final DateField STATUS_DATE = FieldFactory.init(builder, "statusDate", "STATUS_DATE").asDateTime();

	static {
		builder.addKey(ID);

		builder.createIndexFromPk();
	}
}
