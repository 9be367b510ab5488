/*
 * Defines the PeriodSetting object type, table PERIOD_SETTING, which both association types link
 * to. It has an integer key, an external code and name, and a non-null end-of-week day. The static
 * block keys on ID, uses EXT_NAME as display name and EXT_CODE as code, and then indexes the key.
 * Unlike the lot types, it registers no functional key.
 */
package com.brabetor.metamodel.period;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.typology.internaltypology.TDayType;

public class PeriodSettingType {
	private static final ObjectTypeBuilder builder = ObjectTypeBuilder.init("PeriodSetting").setTableName("PERIOD_SETTING");

	public static final ObjectType INSTANCE = builder.getObjectType();

	/**
	 * The column is named simply ID, with no table prefix.
	 */
	public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();

	public static final StringField EXT_CODE = FieldFactory.init(builder, "extCode", "EXT_CODE").asString(80);

	public static final StringField EXT_NAME = FieldFactory.init(builder, "extName", "EXT_NAME").asString(255);

	/**
	 * END_OF_WEEK_DAY is a non-null soft link to TDayType whose default is the literal id 5.
	 */
	public static final LinkField END_OF_WEEK_DAY = FieldFactory.init(builder, "endOfWeekDay", "END_OF_WEEK_DAY")
			.setNullAllowed(false).setDefaultValue(5).asSoftLink(TDayType.INSTANCE);

	static {
		builder.addKey(ID);
		// Naming and code come from two separate columns here: EXT_NAME for the name and EXT_CODE
		// for the code. Neither column is marked unique.
		TypeStringifiers.setNamingField(builder, EXT_NAME);
		TypeStringifiers.setCodeField(builder, EXT_CODE);
		builder.createIndexFromPk();
	}
}
