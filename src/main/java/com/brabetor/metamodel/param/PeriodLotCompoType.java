/*
 * Defines PeriodLotCompo, table PERIOD_LOT_COMPO, a link table pairing a PeriodLot with a
 * TFrequencyType entry. Both links together form its key.
 */
package com.brabetor.metamodel.param;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.typology.TFrequencyType;

public class PeriodLotCompoType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("PeriodLotCompo").setAsCompoLot()
			.setTableName("PERIOD_LOT_COMPO");

	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final LinkField PERIOD_LOT_ID = FieldFactory.init(builder, "periodLotId", "PERIOD_LOT_ID")
			.asLink(PeriodLotType.INSTANCE);

    public static final LinkField PERIOD_ID = FieldFactory.init(builder, "periodId", "PERIOD_ID")
            .asLink(TFrequencyType.INSTANCE);

	static {
		// The key has two parts. A row is identified by the (lot, period) pair, so repeating a
		// pair repeats a key. The index is created only after both parts are added.
		builder.addKey(PERIOD_LOT_ID);
        builder.addKey(PERIOD_ID);
		builder.createIndexFromPk();
	}
}
