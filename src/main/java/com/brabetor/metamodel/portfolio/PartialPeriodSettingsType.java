package com.brabetor.metamodel.portfolio;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

/**
 * Named setting referenced by PartialPeriodSettingDetailsType through SETTING_ID.
 */
public class PartialPeriodSettingsType
{
	/** type builder */
	private static final ObjectTypeBuilder builder;
	/** type instance */
	public static final ObjectType INSTANCE;

	public static final IntegerField ID;
	public static final StringField NAME;
	public static final StringField CODE;

	static
	{
		// build the entity using builder
		// types attributes
		builder = new ObjectTypeBuilder("PartialPeriodSettings").setTableName("PARTIAL_PERIOD_SETTINGS"); //$NON-NLS-1$ //$NON-NLS-2$

		INSTANCE = builder.getObjectType();

		// attributes and primary key
		ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger(); //$NON-NLS-1$ //$NON-NLS-2$

		// Name and code are both mandatory and limited to 80 characters.
		NAME = FieldFactory.init(builder, "name", "NAME").setNullAllowed(false).asString(80); //$NON-NLS-1$ //$NON-NLS-2$

		CODE = FieldFactory.init(builder, "code", "CODE").setNullAllowed(false).asString(80); //$NON-NLS-1$ //$NON-NLS-2$

		builder.addKey(ID);

		// index on the primary key
		builder.createIndexFromPk();

		// filters and stringifiers
		TypeStringifiers.setNamingField(builder, NAME);
		// Display uses NAME as the name and CODE as the code.
		TypeStringifiers.setCodeField(builder, CODE);
	}
}
