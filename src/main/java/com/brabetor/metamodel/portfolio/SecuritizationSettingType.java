package com.brabetor.metamodel.portfolio;

import com.brabetor.core.metamodel.ObjectType;
import static com.brabetor.core.metamodel.builders.FieldFactory.init;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

/**
 * A securitizationSetting represents the configuration of a hierarchy of
 * portfolios under one master portfolio.
 */
public class SecuritizationSettingType {

	// Class attributes -----------------------------------------------------------------------------------------------

	private static final ObjectTypeBuilder	builder					= new ObjectTypeBuilder("SecuritizationSetting")
			.setTableName("SECURITIZATION_SETTING");

	/**
	 * Settings are shown by EXT_NAME and identified by EXT_CODE in generic rendering.
	 */
	public static final ObjectType					INSTANCE				= builder.getObjectType();

	// Instance attributes --------------------------------------------------------------------------------------------

	/** Primary key. */
	public static final IntegerField				ID							= init(builder, "id", "ID").setNullAllowed(false)
			.asInteger();

	/** Unique code and name of the securitization setting. */
	public static final StringField					EXT_CODE				= init(builder, "extCode", "EXT_CODE").setAsUnique().asString(40);
	/**
	 * Code and name are each unique on their own, not only as a pair.
	 */
	public static final StringField					EXT_NAME				= init(builder, "extName", "EXT_NAME").setAsUnique().asString(80);

	/** The master portfolio of the hierarchy. */
	public static final LinkField						MASTER_PORTF_ID	= init(builder, "masterPortfId", "MASTER_PORTF_ID").asLink(PortfolioType.INSTANCE);

	// Build the ObjectType -------------------------------------------------------------------------------------------

	static {

		builder.addKey(ID);
		builder.createIndexFromPk();

		// Both calls must follow field creation so the stringifiers use these fields.
		TypeStringifiers.setNamingField(builder, EXT_NAME);
		TypeStringifiers.setCodeField(builder, EXT_CODE);

	} // end of static -------------------------------------------------------------------------------------------------

}
