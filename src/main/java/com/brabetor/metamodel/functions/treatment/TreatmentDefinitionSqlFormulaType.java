package com.brabetor.metamodel.functions.treatment;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FunctionalKeyUtils;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.metamodel.metadescription.DocCategory;

/**
 * <p>
 * Contains the SQL formulas used during the TreatmentDefinition execution.
 * </p>
 */
public class TreatmentDefinitionSqlFormulaType
{
	/** The Object Type builder. */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TreatmentDefinitionSqlFormula")
			.setTableName("TREATMENT_DEF_SQL_FORMULA")
			.setAsSystem()
			.asDocumentable(DocCategory.PROCESSES);

	/** The resulting Object Type instance, ready to use. */
	public static final ObjectType INSTANCE = builder.getObjectType();

	
	/** Technical primary key, the functional key is registered separately. */
   public static final IntegerField ID = FieldFactory.init(builder, "sqlFormulaId", "SQL_FORMULA_ID")
   	.setNullAllowed(false)
   	.asInteger();

	/** Link to TreatmentDefinition ID. */
	public static final LinkField TREATMENT_DEF_ID = FieldFactory.init(builder, "treatmentDefId", "TREATMENT_ID")
		.asLink(TreatmentDefinitionType.INSTANCE);
	
	/** Position of the SQL formula within the treatment definition. */
   public static final IntegerField SQL_FORMULA_POSITION = FieldFactory
		.init(builder, "sqlFormulaPosition", "SQL_FORMULA_POS")
   	.setNullAllowed(false)
   	.asInteger();

   /** Content of the SQL formula. */
	public static final StringField SQL_FORMULA_CONTENT = FieldFactory
		.init(builder, "sqlFormulaContent", "SQL_FORMULA_CONTENT")
		.asText();

   /**
    * Runs after every static field above has been initialised, so the fields referenced here are
    * already registered on the builder. Moving this block above the field declarations would make
    * them null at this point.
    */
   static
   {
      // The primary key is only the technical ID; the index built next is derived from it, so the
      // key must be added first.
      builder.addKey(ID);
      builder.createIndexFromPk();
      // A treatment definition and a position together identify one formula, so two formulas of
      // the same definition cannot share a position.
      FunctionalKeyUtils.registerFunctionalKey(INSTANCE, new Field[]{TREATMENT_DEF_ID, SQL_FORMULA_POSITION});
   }
}
