/*
 * Declares the metamodel for the FEE table: an integer key, a unique code, a soft link to a
 * fee-type typology, optional office and currency links, and creation and modification dates and
 * users kept out of auditing. Java runs static initializers in text order, so the builder exists
 * before each field registers with it. The static block runs only after every field is set, then
 * adds the key and its index, names rows by CODE, sets how the currency is shown and registers
 * audit and tech-user data on INSTANCE.
 */
package com.brabetor.metamodel.fee;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.MoLinkStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.audit.AuditInfo;
import com.brabetor.metamodel.audit.AuditLinkedType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.internaltypology.TFeeTypeType;
import com.brabetor.metamodel.typology.utils.CurrencyIsoCodeStringifier;

public class FeeType {
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("Fee")
			.setTableName("FEE");

	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();

	public static final StringField CODE =
			FieldFactory.init(builder, "code", "CODE")
					.setAsUnique().asString(120);

	public static final LinkField TYPE_ID =
			FieldFactory.init(builder, "typeId", "TYPE_ID")
					.asSoftLink(TFeeTypeType.INSTANCE);

	public static final LinkField OFFICE_ID =
			FieldFactory.init(builder, "officeId", "OFFICE_ID")
					.setNullAllowed(true).asLink(TOfficeType.INSTANCE);

	public static final LinkField CURRENCY_ID =
			FieldFactory.init(builder, "currencyId", "CURRENCY_ID")
					.setNullAllowed(true).asLink(TCurrencyType.INSTANCE);

	public static final DateField CREATION_DATE = FieldFactory.init(builder, "creationDate", "REC_CREATION_DATE")
			.setAuditable(false)
			.asCreationDate();

	public static final DateField MODIF_DATE = FieldFactory.init(builder, "modifDate", "REC_MODIF_DATE")
			.setAuditable(false)
			.asModificationDate();

	public static final LinkField TECH_USER = FieldFactory.init(builder, "techUser", "TECH_GUID")
			.setDefaultValue(-1)
			.setAuditable(false)
			.asLink(TechUserType.INSTANCE);

	public static final LinkField TECH_USER_MODIF = FieldFactory.init(builder, "techUserModif", "TECH_USER_MODIF")
			.setDefaultValue(-1)
			.setAuditable(false)
			.asLink(TechUserType.INSTANCE);

	static {
		builder.addKey(ID);
		builder.createIndexFromPk();
		// CODE serves as both the code and the naming field, so a fee is displayed by its code.
		TypeStringifiers.setCodeField(builder, CODE);
		TypeStringifiers.setNamingField(builder, CODE);
		// The currency link is displayed by wrapping CurrencyIsoCodeStringifier in a
		// MoLinkStringifier bound to CURRENCY_ID.
		FieldStringifiers.registerStringifier(CURRENCY_ID,
				new MoLinkStringifier(CURRENCY_ID, new CurrencyIsoCodeStringifier()));

		// Audit entries are linked through the fee's own ID, whereas FeeVersionType links its
		// audit entries through FEE_ID.
		INSTANCE.registerAdditionalData(AuditInfo.ID, new AuditLinkedType.LinkedAuditInfo(ID));
		INSTANCE.registerAdditionalData(TechUserType.CREATION_USER_FIELD_KEY, TECH_USER);
		INSTANCE.registerAdditionalData(TechUserType.MODIF_USER_FIELD_KEY, TECH_USER_MODIF);
	}

}
