/*
 * Declares the COMPOSITE_RETURN_SETTING_ASSOC table linking a GIPS composite to a composite return
 * setting. The two links together form the primary key, and an index is built from that key.
 */
package com.brabetor.metamodel.gips;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;

public class CompositeReturnSettingAssocType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("CompositeReturnSettingAssoc")
			.setTableName("COMPOSITE_RETURN_SETTING_ASSOC");

	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final LinkField COMPOSITE_ID = FieldFactory.init(builder, "compositeId", "COMPOSITE_ID")
            .setNullAllowed(false).asLink(GipsCompositeType.INSTANCE);

	public static final LinkField SETTING_ID = FieldFactory.init(builder, "settingId", "SETTING_ID")
            .asLink(CompositeReturnSettingType.INSTANCE);

	static {
            // addKey returns the builder here, which lets both key fields be added in one chain,
            // composite link first.
            builder.addKey(COMPOSITE_ID).addKey(SETTING_ID);
            builder.createIndexFromPk();
	}

}
