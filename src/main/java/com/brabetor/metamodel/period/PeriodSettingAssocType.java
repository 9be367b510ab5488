/*
 * Defines PeriodSettingAssoc, table PERIOD_SETTING_ASSOC. It links a PeriodSetting to a frequency
 * and an end-of-period type. The three links together form its key, so a setting may have several
 * frequency and end-of-period combinations, each once.
 */
package com.brabetor.metamodel.period;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.period.TEndOfPeriodTypeType;

public class PeriodSettingAssocType {
	/**
	 * The builder comes from ObjectTypeBuilder.init with a package-qualified type name. The
	 * sibling period types pass short names.
	 */
	private static final ObjectTypeBuilder builder = ObjectTypeBuilder.init("com.brabetor.model.drim.PeriodSettingAssoc")
			.setTableName("PERIOD_SETTING_ASSOC");

	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final LinkField PERIOD_SETTING_ID = FieldFactory.init(builder, "periodSettingId", "PERIOD_SETTING_ID")
			.asLink(PeriodSettingType.INSTANCE);

	public static final LinkField FREQUENCY_ID = FieldFactory.init(builder, "frequencyId", "FREQUENCY_ID")
			.asLink(TFrequencyType.INSTANCE);

	public static final LinkField END_OF_PERIOD_ID = FieldFactory.init(builder, "endOfPeriodId", "END_OF_PERIOD_ID")
			.asLink(TEndOfPeriodTypeType.INSTANCE);

	static {
		// The key has three parts. Two rows may share a setting and frequency as long as the
		// end-of-period value differs.
		builder.addKey(PERIOD_SETTING_ID);
		builder.addKey(FREQUENCY_ID);
		builder.addKey(END_OF_PERIOD_ID);
		builder.createIndexFromPk();
	}
}
