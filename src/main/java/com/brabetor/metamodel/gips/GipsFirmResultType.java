/*
 * Defines the documented result type for table GIPS_FIRM_RESULT. Each row holds one firm, one
 * currency and a month end date, together with amounts for end AUM, advisory-only assets and
 * uncalled committed capital, each paired with a loaded flag that defaults to false. Further
 * columns record the running user and time, a recalculation flag and an impact id. The static
 * block registers a currency field stringifier and then a type stringifier built on it. It also
 * adds two non-unique indexes and default audit info.
 */
package com.brabetor.metamodel.gips;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.metamodel.metadescription.DocCategory;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.MoLinkStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.audit.AuditInfo;
import com.brabetor.core.util.DateUtils;
import com.brabetor.metamodel.audit.AuditType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.utils.CurrencyStringifier;

import java.util.Date;

public class GipsFirmResultType {
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder(
			"GipsFirmResult")
					.setTableName("GIPS_FIRM_RESULT").asDocumentable(DocCategory.RESULTS);

	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final IntegerField ID = FieldFactory.init(builder, "id", "ID")
			.setNullAllowed(false).asInteger();

	public static final LinkField FIRM_ID = FieldFactory.init(builder, "firmId", "FIRM_ID")
			.setNullAllowed(false).asLink(GipsFirmType.INSTANCE);

	public static final LinkField CURRENCY_ID =
			FieldFactory.init(builder, "currencyId", "CURRENCY_ID")
					.setNullAllowed(false).asLink(TCurrencyType.INSTANCE);

	/**
	 * Stored as a month date, so the end date identifies a month in the firm/date/currency index.
	 */
	public static final DateField END_DATE =
			FieldFactory.init(builder, "endDate", "END_DATE").setNullAllowed(false).asMonthDate();
	public static final BooleanField IS_LOADED =
			FieldFactory.init(builder, "isLoaded", "IS_LOADED").setDefaultValue(Boolean.FALSE)
					.setNullAllowed(false).asBoolean();
	public static final DoubleField END_AUM =
			FieldFactory.init(builder, "endAUM", "END_AUM").asDouble(DoubleFormat.SIMPLE);
	public static final BooleanField IS_ADVISORY_ASSET_LOADED =
			FieldFactory.init(builder, "isAdvisoryAssetLoaded", "IS_ADVISORY_ASSET_LOADED")
					.setDefaultValue(Boolean.FALSE).setNullAllowed(false).asBoolean();
	public static final DoubleField ADVISORY_ASSET_ONLY =
			FieldFactory.init(builder, "advisoryAssetOnly", "ADVISORY_ASSET_ONLY")
					.asDouble(DoubleFormat.SIMPLE);
	public static final BooleanField IS_UNCALLED_CAPITAL_LOADED =
			FieldFactory.init(builder, "isUncalledCapitalLoaded", "IS_UNCALLED_CAPITAL_LOADED")
					.setDefaultValue(Boolean.FALSE).setNullAllowed(false).asBoolean();
	public static final DoubleField UNCALLED_COMMITTED_CAPITAL =
			FieldFactory.init(builder, "uncalledCommittedCapital", "UNCALLED_COMMITTED_CAPITAL")
					.asDouble(DoubleFormat.SIMPLE);
	public static final LinkField USER_ID =
			FieldFactory.init(builder, "userId", "USER_ID").setNullAllowed(true).asLink(TechUserType.INSTANCE);
	public static final DateField RUNNING_DATE =
			FieldFactory.init(builder, "runningDate", "RUNNING_DATE").asDateTime();

	public static final BooleanField TO_BE_RECALCULATED =
			FieldFactory.init(builder, "toBeRecalculated", "TO_BE_RECALCULATED")
					.setNullAllowed(false).setDefaultValue(Boolean.FALSE).asBoolean();

	/**
	 * Nullable long that is indexed together with TO_BE_RECALCULATED.
	 */
	public static final LongField IMPACT_ID =
			FieldFactory.init(builder, "impactId", "IMPACT_ID").setNullAllowed(true).asLong();

	static {
		builder.addKey(ID);
		builder.createIndexFromPk();

		// This must run before FirmResultStringifier is constructed, because that class fetches
		// the CURRENCY_ID stringifier in its field initializer.
		FieldStringifiers.registerStringifier(CURRENCY_ID, new MoLinkStringifier(
				CURRENCY_ID, new CurrencyStringifier()));

		TypeStringifiers.registerStringifier(INSTANCE, new FirmResultStringifier());

		// The index is non-unique, so several rows for the same firm, month and currency are not
		// rejected at this level.
		builder.createIndex("IDX_GIPS_FIRM_RESULT").add(FIRM_ID)
				.add(END_DATE).add(CURRENCY_ID);
		// Covers lookups that filter on the recalculation flag and the impact id together.
		builder.createIndex("IDX2_GIPS_FIRM_RESULT").add(TO_BE_RECALCULATED).add(IMPACT_ID);

		INSTANCE.registerAdditionalData(AuditInfo.ID, new AuditType.DefaultAuditInfo());
	}

	/**
	 * Labels a result as firm, currency and end date, and draws the linked firm and currency from
	 * the supplied object set.
	 */
	private static class FirmResultStringifier implements MoStringifier {

		/**
		 * Resolves the FIRM_ID link through the firm type's registered stringifier, which is
		 * fetched once when this instance is created.
		 */
		private final MoLinkStringifier stringifier =
				new MoLinkStringifier(FIRM_ID, TypeStringifiers.getStringifier(GipsFirmType.INSTANCE));

		private final MoStringifier currencyStringifier =
				FieldStringifiers.getStringifier(CURRENCY_ID);

		@Override
		public String toString(ManagedObject gipsFirmResultMo, ReadOnlyMoSet moSet) {
			String firmName = stringifier.toString(gipsFirmResultMo, moSet);
			String currencyName = currencyStringifier.toString(gipsFirmResultMo, moSet);
			String date = DateUtils.format(gipsFirmResultMo.get(END_DATE));
			// For a firm labelled "Alpha" with currency "EUR", the result is "Alpha - EUR - "
			// followed by the formatted month end date.
			return firmName + " - " + currencyName + " - " + date;
		}

	}

}
