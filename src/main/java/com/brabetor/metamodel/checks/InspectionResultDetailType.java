/*
 * Declares the INSPECTION_RESULT_DETAIL table, each row linking back to one inspection result
 * through INSPECTION_RESULT_ID and naming an entity by type and id, with a status and an XML text
 * payload. The static block follows the columns, so the key and indexes are added after all fields
 * are registered.
 */
package com.brabetor.metamodel.checks;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TInspectionStatusType;

public class InspectionResultDetailType {
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("InspectionResultDetail").
			setTableName("INSPECTION_RESULT_DETAIL");
			
	public static final ObjectType INSTANCE = builder.getObjectType();
	
	/**
	 * The column is named DETAIL_ID although the field is ID.
	 */
	public static final IntegerField ID = FieldFactory.init (builder, "id", "DETAIL_ID").setNullAllowed(false).asInteger();
	public static final LinkField INSPECTION_RESULT_ID = FieldFactory.init(builder, "resultId", "INSPECTION_RESULT_ID").asLink(InspectionResultType.INSTANCE);
	public static final LinkField ENTITY_TYPE_ID = FieldFactory.init(builder, "entityType", "ENTITY_TYPE_ID").asLink(TEntityTypeType.INSTANCE);
	public static final IntegerField ENTITY_ID = FieldFactory.init(builder, "entity", "ENTITY_ID").asInteger();
	
	public static final LinkField STATUS_ID = FieldFactory.init(builder, "status", "STATUS_ID").asLink(TInspectionStatusType.INSTANCE);
	public static final StringField XML_RESULT = FieldFactory.init(builder, "xmlResult", "XML_RESULT").asText();
	
	
	static {
        builder.addKey(ID);
        builder.createIndexFromPk();
        // Secondary index on the parent link, for fetching all details of one inspection result.
        builder.createIndex("INSPECT_RES_DETAIL_IDX1").add(INSPECTION_RESULT_ID);
    }
}
