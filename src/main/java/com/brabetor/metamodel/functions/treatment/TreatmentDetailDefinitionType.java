package com.brabetor.metamodel.functions.treatment;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.metamodel.metadescription.DocCategory;

/**
 * <p>
 * Contains the description of the columns used in the TreatmentDetail.
 * </p>
 */
public class TreatmentDetailDefinitionType
{

	/** The Object Type builder. */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TreatmentDetailDefinition")
			.setTableName("TREATMENT_DETAIL_DEF")
			.setAsSystem()
			.asDocumentable(DocCategory.PROCESSES);

	/** The resulting Object Type instance, ready to use. */
	public static final ObjectType INSTANCE = builder.getObjectType();

	/** Description of a detail column. */
	public static final StringField DETAIL_DEF_COL_DESCRIPTION = FieldFactory.init(builder, "detailDefColDescription", "DETAIL_DEF_COL_DESCR")
			.asString(255);

	/** Name of a detail column. */
	public static final StringField DETAIL_DEFINITION_COL_NAME = FieldFactory.init(builder, "detailDefinitionColName", "DETAIL_DEF_COL_NAME")
			.asString();

	/** Primary key for DetailDefinition. */
	public static final IntegerField DETAIL_DEFINITION_ID = FieldFactory.init(builder, "detailDefinitionId", "DETAIL_DEF_ID")
			.setNullAllowed(false)
			.asInteger();

	/** Link to Treatment def. */
	public static final LinkField TREATMENT_DEF_ID = FieldFactory.init(builder, "treatmentDefId", "TREATMENT_ID")
			.setNullAllowed(true)
			.asLink(TreatmentDefinitionType.INSTANCE);
	
   /**
    * Placed after the field declarations so that DETAIL_DEFINITION_ID is already initialised when
    * it is used as the key.
    */
   static
   {
      // No functional key is registered for this type, so rows are told apart only by this ID. The
      // treatment link may also be null, leaving a column description unattached.
      builder.addKey(DETAIL_DEFINITION_ID);
      // Must follow addKey, because the index is built from whatever primary key the builder holds
      // at this point.
      builder.createIndexFromPk();
   }

}
