/*
 * Defines the table-backed securitization strategy in SECURITIZATION_STRATEGY. Each row is keyed
 * by an integer ID, places a child portfolio under a securitization setting, and records whether
 * that child is securitized. Reading SecuritizationSettingType.INSTANCE in a field initialiser
 * makes Java initialise that class first, so its fields exist before the link is built.
 */
package com.brabetor.metamodel.portfolio;

import com.brabetor.core.metamodel.ObjectType;
import static com.brabetor.core.metamodel.builders.FieldFactory.init;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;

public class SecuritizationStrategyType {

	// Class attributes -----------------------------------------------------------------------------------------------

	private static final ObjectTypeBuilder	builder							= new ObjectTypeBuilder("SecuritizationStrategy").setTableName("SECURITIZATION_STRATEGY");

	public static final ObjectType					INSTANCE						= builder.getObjectType();

	// Instance attributes --------------------------------------------------------------------------------------------

	/** Primary key. */
	public static final IntegerField ID = init(builder, "id", "ID").setNullAllowed(false).asInteger();

	/**
	 * Several strategy rows can point to the same setting, each naming a child portfolio of that
	 * setting's hierarchy.
	 */
	public static final LinkField SECURITIZATION_SETTING_ID =
	    init(builder, "securitizationSettingId", "SECURITIZATION_SETTING_ID")
	        .asLink(SecuritizationSettingType.INSTANCE);

	public static final LinkField CHILD_PORTF_ID = init(builder, "childPortfId", "CHILD_PORTF_ID")
			.asLink(PortfolioType.INSTANCE);

	/**
	 * Required and defaults to FALSE when no value is supplied.
	 */
	public static final BooleanField IS_SECURITIZED =
	    init(builder, "isSecuritized", "IS_SECURITIZED").setNullAllowed(false).setDefaultValue(Boolean.FALSE)
	        .asBoolean();

	// Build the ObjectType -------------------------------------------------------------------------------------------

	static {

	  // ID is the only key, and the index is built from it immediately afterward.
	  builder.addKey(ID);
	  builder.createIndexFromPk();
	} // end of static -------------------------------------------------------------------------------------------------

}
