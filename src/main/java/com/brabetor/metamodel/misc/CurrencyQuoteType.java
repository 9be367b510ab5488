/*
 * Defines the CURRENCY_QUOTE table: one rate per currency per date, plus the data provider, the
 * creating user and record dates. The static block makes currency and date the composite key and
 * indexes them. It also registers the currency stringifier and attaches CurrencyQuoteAuditInfo, so
 * changes to quotes are audited through that class.
 */
package com.brabetor.metamodel.misc;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.MoLinkStringifier;
import com.brabetor.core.sql.audit.AuditInfo;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TDataProviderType;
import com.brabetor.metamodel.typology.utils.CurrencyStringifier;

import static com.brabetor.core.metamodel.builders.FieldFactory.init;

public class CurrencyQuoteType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("CurrencyQuote")
			.setTableName("CURRENCY_QUOTE");
	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final LinkField CURRENCY_ID =
			init(builder, "currencyId", "CURRENCY_ID").asLink(TCurrencyType.INSTANCE);
	public static final DateField DATE = init(builder, "date", "CCYQ_DATE").setNullAllowed(false).asDate();
	public static final DoubleField RATE = init(builder, "rate", "CCYQ_RATE").asDouble();
	public static final LinkField DATA_PROVIDER_ID =
			init(builder, "dataProviderId", "DATA_PROVIDER_ID").setNullAllowed(true)
					.asLink(TDataProviderType.INSTANCE);
	public static final LinkField TECH_GUID = init(builder, "techGUID", "TECH_GUID").asLink(TechUserType.INSTANCE);
	public static final DateField REC_MODIF_DATE =
			init(builder, "modifDate", "REC_MODIF_DATE").asModificationDate();
	public static final DateField REC_CREATION_DATE = init(builder, "creationDate",
			"REC_CREATION_DATE").setNullAllowed(true).asCreationDate();

	static {
		// Key order currency then date must match CurrencyQuoteAuditInfo.getKeyMapping, which
		// lists the audit fields in the same order.
		builder.addKey(CURRENCY_ID);
		builder.addKey(DATE);
		builder.createIndexFromPk();
		// Adds RATE after the two key columns in a second index.
		builder.createIndex("IDX_CURRENCY_QUOTE").add(CURRENCY_ID).add(DATE).add(RATE);

		FieldStringifiers.registerStringifier(CURRENCY_ID,
				new MoLinkStringifier(CURRENCY_ID, new CurrencyStringifier()));

		// Marks TECH_GUID as the field that receives the creating user.
		INSTANCE.registerAdditionalData(TechUserType.CREATION_USER_FIELD_KEY, TECH_GUID);

		// Attaches the audit description, which links each quote to its rows in
		// CURRENCY_QUOTE_AUDIT.
		INSTANCE.registerAdditionalData(AuditInfo.ID, new CurrencyQuoteAuditInfo());
	}

}
