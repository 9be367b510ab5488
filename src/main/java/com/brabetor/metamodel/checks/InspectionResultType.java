/*
 * Declares the INSPECTION_RESULT table, the parent row that records an inspection type, the entity
 * checked by type and id, start and end dates, a status, a creation date for the check, and
 * optional links to a treatment execution and a treatment definition. Its ID column, named
 * INSPECTION_RESULT_ID, is what the detail and parameter tables link to. The static block, running
 * after every column is registered, makes ID the key and adds a composite index.
 */
package com.brabetor.metamodel.checks;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongLinkField;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionType;
import com.brabetor.metamodel.functions.treatment.TreatmentExecType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TInspectionStatusType;
import com.brabetor.metamodel.typology.TInspectionTypeType;

public class InspectionResultType {
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("InspectionResult").
			setTableName("INSPECTION_RESULT");
			
	public static final ObjectType INSTANCE = builder.getObjectType();
	
	public static final IntegerField ID = FieldFactory.init (builder, "id", "INSPECTION_RESULT_ID").setNullAllowed(false).asInteger();
	public static final LinkField INSPECTION_TYPE_ID = FieldFactory.init(builder, "inspectionType", "INSPECTION_TYPE_ID").asLink(TInspectionTypeType.INSTANCE);
	public static final LinkField ENTITY_TYPE_ID = FieldFactory.init(builder, "entityType", "ENTITY_TYPE_ID").asLink(TEntityTypeType.INSTANCE);
	public static final IntegerField ENTITY_ID = FieldFactory.init(builder, "entity", "ENTITY_ID").asInteger();
	public static final DateField START_DATE = FieldFactory.init(builder, "startDate", "START_DATE").asDate();
	public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").asDate();
	public static final LinkField STATUS_ID = FieldFactory.init(builder, "status", "STATUS_ID").asLink(TInspectionStatusType.INSTANCE);
	/**
	 * Mandatory and declared as a creation date, unlike the plain START_DATE and END_DATE.
	 */
	public static final DateField CHECK_START_DATE = FieldFactory.init(builder, "checkStartDate", "CHECK_START_DATE").setNullAllowed(false).asCreationDate();
	public static final LongLinkField EXEC_ID = FieldFactory.init(builder, "execId", "EXEC_ID").setNullAllowed(true).asSoftLongLink(TreatmentExecType.INSTANCE);
	/**
	 * The field name treatmentDefId maps to the column TREATMENT_ID.
	 */
	public static final LinkField TREATMENT_DEF_ID = FieldFactory.init(builder, "treatmentDefId", "TREATMENT_ID").setNullAllowed(true).asLink(TreatmentDefinitionType.INSTANCE);
	

	static {
		builder.addKey(ID);
        builder.createIndexFromPk();
        // Column order matters in this composite index: lookups that constrain ENTITY_ID first,
        // then TREATMENT_DEF_ID and the following columns from the left, benefit most, while a
        // query on the dates alone does not match its leading columns.
        builder.createIndex("INSPECTION_RESULT_IDX_1").add(ENTITY_ID).add(TREATMENT_DEF_ID).add(ENTITY_TYPE_ID).add(INSPECTION_TYPE_ID).add(START_DATE).add(END_DATE);
	}
}
