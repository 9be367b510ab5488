/*
 * Declares table IMPACT_ANALYSIS_ENTITY with the same entity, referenced entity, change date range
 * and trigger columns as ImpactAnalysisDependencyType. It drops that table's impact id, parent
 * entity, level and status columns. The static block keys it on id and builds an index from that
 * key.
 */
package com.brabetor.metamodel.impact;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.typology.TEntityTypeType;

/**
 * Table used by the impact analysis mechanism. Contains the list of entities taken into account by the analysis resolution.
 */
public class ImpactAnalysisEntityType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("ImpactAnalysisEntity").setTableName("IMPACT_ANALYSIS_ENTITY");

	// types
	public static final ObjectType INSTANCE = builder.getObjectType();

	// standard fields
	public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();
	public static final LinkField ENTITY_TYPE_ID = FieldFactory.init(builder, "entityTypeId", "ENTITY_TYPE_ID").asLink(TEntityTypeType.INSTANCE);
	/**
	 * The entity id is required, while the reference type link is explicitly nullable and the
	 * reference id keeps the default.
	 */
	public static final IntegerField ENTITY_ID = FieldFactory.init(builder, "entityId", "ENTITY_ID").setNullAllowed(false).asInteger();
	public static final LinkField REF_ENTITY_TYPE_ID = FieldFactory.init(builder, "refEntityTypeId", "REF_ENTITY_TYPE_ID")
			.setNullAllowed(true)
			.asLink(TEntityTypeType.INSTANCE);
	public static final IntegerField REF_ENTITY_ID = FieldFactory.init(builder, "refEntityId", "REF_ENTITY_ID").asInteger();
	/**
	 * Date-only bounds of the change window, with no time part.
	 */
	public static final DateField FROM_CHANGE_DATE = FieldFactory.init(builder, "fromChangeDate", "FROM_CHANGE_DATE").asDate();
	public static final DateField TO_CHANGE_DATE = FieldFactory.init(builder, "toChangeDate", "TO_CHANGE_DATE").asDate();
	/**
	 * Trigger type is required, as in the dependency table.
	 */
	public static final LinkField TRIGGER_TYPE_ID = FieldFactory.init(builder, "triggerTypeId", "TRIGGER_TYPE_ID")
			.setNullAllowed(false)
			.asSoftLink(TTriggerType.INSTANCE);

	static {
		builder.addKey(ID);

		builder.createIndexFromPk();
	}
}
