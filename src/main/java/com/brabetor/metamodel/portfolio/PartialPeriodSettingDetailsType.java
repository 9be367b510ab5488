package com.brabetor.metamodel.portfolio;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.typology.TFrequencyType;

/**
 * Join type between a partial-period setting and a frequency. The composite key allows each
 * (setting, period) pair once.
 */
public class PartialPeriodSettingDetailsType
{
	/** type builder */
	private static final ObjectTypeBuilder builder;
	/** type instance */
	public static final ObjectType INSTANCE;

	public static final LinkField SETTING_ID;
	public static final LinkField PERIOD_ID;

	static
	{
		// build the entity using builder
		// types attributes
		builder = new ObjectTypeBuilder("PartialPeriodSettingDetails").setTableName("PARTIAL_PERIOD_SETTING_DETAILS"); //$NON-NLS-1$ //$NON-NLS-2$

		INSTANCE = builder.getObjectType();

		// attributes and primary key
		SETTING_ID = FieldFactory.init(builder, "settingId", "SETTING_ID").asLink(PartialPeriodSettingsType.INSTANCE); //$NON-NLS-1$ //$NON-NLS-2$

		PERIOD_ID = FieldFactory.init(builder, "periodId", "PERIOD_ID").asLink(TFrequencyType.INSTANCE); //$NON-NLS-1$ //$NON-NLS-2$

		// Key order is SETTING_ID then PERIOD_ID. The index built from the key follows this order.
		builder.addKey(SETTING_ID);
		builder.addKey(PERIOD_ID);

		// index on the primary key
		builder.createIndexFromPk();
	}
}
