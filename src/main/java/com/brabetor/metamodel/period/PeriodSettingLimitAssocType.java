/*
 * Defines PeriodSettingLimitAssoc, table PERIOD_SETTING_LIMIT_ASSOC. It attaches a limit to each
 * pair of period setting and end-of-period type. Only the two links form the key; the limit is a
 * plain non-null column.
 */
package com.brabetor.metamodel.period;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.typology.internaltypology.TMultiDatesLimitsType;
import com.brabetor.metamodel.typology.period.TEndOfPeriodTypeType;

public class PeriodSettingLimitAssocType {
	private static final ObjectTypeBuilder builder = ObjectTypeBuilder.init("PeriodSettingLimitAssoc").setTableName("PERIOD_SETTING_LIMIT_ASSOC");

	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final LinkField PERIOD_SETTING_ID = FieldFactory.init(builder, "periodSettingId", "PERIOD_SETTING_ID")
			.asLink(PeriodSettingType.INSTANCE);

	public static final LinkField END_OF_PERIOD_ID = FieldFactory
			.init(builder, "endOfPeriodId", "END_OF_PERIOD_ID").asLink(TEndOfPeriodTypeType.INSTANCE);

    /**
     * LIMIT_ID is a non-null soft link to TMultiDatesLimitsType. When no value is given it
     * defaults to the id of MO_NO_LIMIT.
     */
    public static final LinkField LIMIT_ID = FieldFactory
            .init(builder, "limitId", "LIMIT_ID").setNullAllowed(false).setDefaultValue(TMultiDatesLimitsType.MO_NO_LIMIT.getId())
            .asSoftLink(TMultiDatesLimitsType.INSTANCE);

	static {
		// LIMIT_ID is not a key part. A (setting, end-of-period) pair therefore holds exactly one
		// limit value, not one row per limit.
		builder.addKey(PERIOD_SETTING_ID);
		builder.addKey(END_OF_PERIOD_ID);
		builder.createIndexFromPk();
	}
}
