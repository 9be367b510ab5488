/*
 * Defines the ShareBackfillSetting type: each row pairs a target share class and source holding
 * with a backfill share class and source holding over a start and end date, keyed by an integer
 * id. The static block adds a unique index over the four links and the start date, registers a
 * label built from the target side, and attaches default audit info. The type is also marked
 * documentable under the portfolio category.
 */
package com.brabetor.metamodel.portfolio;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.DocCategory;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.MoLinkStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.audit.AuditInfo;
import com.brabetor.core.util.DateUtils;
import com.brabetor.metamodel.audit.AuditType;
import com.brabetor.metamodel.typology.TSourceHoldingType;

public class ShareBackfillSettingType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("ShareBackfillSetting")
			.setTableName("SHARE_BACKFILL_SETTING")
			.asDocumentable(DocCategory.PORTFOLIO);
	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final IntegerField ID = FieldFactory.init(builder, "id","ID").setNullAllowed(false).asInteger();

	public static final LinkField TARGET_SHARE_ID = FieldFactory.init(builder, "targetShareId","TARGET_SHARE_ID").asLink(PortfolioShareClassType.INSTANCE);
	public static final LinkField TARGET_SOURCE_HOLDING_ID = FieldFactory.init(builder, "targetSourceHoldingId","TARGET_SOURCE_HOLDING_ID").asLink(TSourceHoldingType.INSTANCE);
	public static final LinkField BACKFILL_SHARE_ID = FieldFactory.init(builder, "backfillShareId", "BACKFILL_SHARE_ID").asLink(PortfolioShareClassType.INSTANCE);
	public static final LinkField BACKFILL_SOURCE_HOLDING_ID = FieldFactory.init(builder, "backfillSourceHoldingId","BACKFILL_SOURCE_HOLDING_ID").asLink(TSourceHoldingType.INSTANCE);

	/**
	 * Both dates are required; the defaults are a very early start and a far-future end, so a row
	 * saved without dates spans an open-ended range.
	 */
	public static final DateField START_DATE = FieldFactory.init(builder, "startDate", "START_DATE").setNullAllowed(false).setDefaultValue(DateUtils.parse("01/01/1970")).asDate();
	public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").setNullAllowed(false).setDefaultValue(DateUtils.parse("01/01/2300")).asDate();

	static {
		builder.addKey(ID);
		builder.createIndexFromPk();
		
		// END_DATE is left out, so two rows for the same target and backfill pair can coexist only
		// if their start dates differ.
		builder.createIndexUnique("IDX_BACKFILL_SETTING").add(TARGET_SHARE_ID).add(TARGET_SOURCE_HOLDING_ID).add(BACKFILL_SHARE_ID).add(BACKFILL_SOURCE_HOLDING_ID).add(START_DATE);

		TypeStringifiers.registerStringifier(INSTANCE, new MoStringifier() {
			@Override
			public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
				// The stringifiers are looked up each time a label is made, not when this block
				// runs. The label reads as share, then " / ", then source holding, and the
				// backfill fields never appear in it.
				MoStringifier sourceStringifier = new MoLinkStringifier(TARGET_SOURCE_HOLDING_ID, TypeStringifiers.getStringifier(TSourceHoldingType.INSTANCE));
				MoStringifier shareStringifier = new MoLinkStringifier(TARGET_SHARE_ID, TypeStringifiers.getStringifier(PortfolioShareClassType.INSTANCE));
				return shareStringifier.toString(mo, moSet) + " / " + sourceStringifier.toString(mo, moSet);
			}
		});

		// The default audit info is registered in the type's additional data under the
		// AuditInfo.ID key.
		INSTANCE.registerAdditionalData(AuditInfo.ID, new AuditType.DefaultAuditInfo());
	}
}
