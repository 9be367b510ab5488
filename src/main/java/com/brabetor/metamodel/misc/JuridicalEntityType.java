/*
 * Describes the JURIDICAL_ENTITY table as an object type holding a legal entity's names, codes,
 * dates, address lines, contacts and links to related types. Its primary key is a link to
 * ThirdPartyType, so each row is identified by a third-party id. The static block sets that key
 * and builds the index from it. It also tells TypeStringifiers which fields to use when rendering
 * a row as a name and as a code.
 */
package com.brabetor.metamodel.misc;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.tech.TechEntityType;
import com.brabetor.metamodel.typology.TThirdPartRoleType;

public class JuridicalEntityType {

	private static final ObjectTypeBuilder builder = (new ObjectTypeBuilder("JuridicalEntity")).setTableName("JURIDICAL_ENTITY");

	public static final ObjectType INSTANCE = builder.getObjectType();

	/**
	 * This is the only key field, stored in T_ID. Unlike NAME, it sets no null rule here, which
	 * leaves that to the builder's defaults.
	 */
	public static final LinkField ID = FieldFactory.init(builder, "id", "T_ID").asLink(ThirdPartyType.INSTANCE);

	public static final StringField EXT_NAME = FieldFactory.init(builder, "extName", "EXT_NAME").asString(40);

	/**
	 * This is the only field here explicitly marked non-null. It is capped at 80 characters and is
	 * used below as the naming field.
	 */
	public static final StringField NAME = FieldFactory.init(builder, "name", "T_NAME").setNullAllowed(false).asString(80);

	/**
	 * Fields built with asString() and no argument carry no length here, unlike those given an
	 * explicit limit such as EXT_CODE at 20.
	 */
	public static final StringField SHORT_NAME = FieldFactory.init(builder, "shortName", "T_SHORT").asString();

	public static final StringField EXT_CODE = FieldFactory.init(builder, "extCode", "EXT_CODE").asString(20);

	public static final StringField CODE = FieldFactory.init(builder, "code", "T_CODE").asString();

	public static final DateField CREATION_DATE = FieldFactory.init(builder, "createionDate", "JE_CREATION_DATE").asDate();

	public static final StringField ADR_FAX = FieldFactory.init(builder, "adrFax", "ADRS_FAX").asString(20);

	public static final StringField TTYPE = FieldFactory.init(builder, "TType", "T_TYPE").asString();

	public static final StringField CONTACT_LNAME = FieldFactory.init(builder, "contactLName", "T_CONTACT_L_NAME").asString();

	public static final StringField COMP_SIRET = FieldFactory.init(builder, "compSiret", "COMP_SIRET").asString();

	public static final StringField ADR_PHONE = FieldFactory.init(builder, "adrPhone", "ADRS_PHONE").asString(20);

	public static final StringField ADRS_LINE_1 = FieldFactory.init(builder, "adrsLine1", "ADRS_LINE1").asString();

	public static final StringField ADRS_LINE_2 = FieldFactory.init(builder, "adrsLine2", "ADRS_LINE2").asString();

	public static final StringField ADRS_LINE_3 = FieldFactory.init(builder, "adrsLine3", "ADRS_LINE3").asString();

	public static final StringField ADRS_LINE_4 = FieldFactory.init(builder, "adrsLine4", "ADRS_LINE4").asString();

	public static final StringField ADRS_LINE_5 = FieldFactory.init(builder, "adrsLine5", "ADRS_LINE5").asString();

	public static final StringField ADRS_LINE_6 = FieldFactory.init(builder, "adrsLine6", "ADRS_LINE6").asString();

	public static final DateField WINDING_UP_DATE = FieldFactory.init(builder, "windingUpDate", "JE_WINDING_UP_DATE").asDate();

	public static final StringField CONTACT_FNAME = FieldFactory.init(builder, "contactFName", "T_CONTACT_F_NAME").asString();

	public static final StringField WEB_URL = FieldFactory.init(builder, "webUrl", "T_WEB_URL").asString(80);

	// TODO veut une clé étrangère sur le standard avec l'id
	public static final LinkField TECH_ENTITY_ID = FieldFactory.init(builder, "techEntityId", "TECH_TTY_ID").asSoftLink(TechEntityType.INSTANCE);

	public static final StringField JE_CODE = FieldFactory.init(builder, "jeCode", "JE_CODE").asString();

	public static final DateField ACCOUNT_CLOSING_DATE = FieldFactory.init(builder, "accountClosingDate", "JE_ACCOUNT_CLOSING_DATE").asDate();

	/**
	 * The country ids here and in ADR_COUNTRY_ID are plain integers, not link fields, so no target
	 * type is attached to them.
	 */
	public static final IntegerField NATIO_COUNTRY_ID = FieldFactory.init(builder, "natioCountryId", "NATIO_COUNTRY_ID").asInteger();

	/**
	 * This is an explicitly nullable link to the third-party role type. Like TECH_ENTITY_ID it is
	 * built with asSoftLink, rather than asLink as ID is.
	 */
	public static final LinkField THIRD_PART_ROLE_ID = FieldFactory.init(builder, "thirdPartRoleId", "T_ROLE_ID").setNullAllowed(true).asSoftLink(TThirdPartRoleType.INSTANCE);

	public static final StringField CONTACT_MAIL = FieldFactory.init(builder, "contactMail", "T_CONTACT_EMAIL").asString(80);

	public static final IntegerField ADR_COUNTRY_ID = FieldFactory.init(builder, "adrCountryId", "ADRS_COUNTRY_ID").asInteger();

	static {
		// The key is added first so that createIndexFromPk sees it.
		builder.addKey(ID);
		builder.createIndexFromPk();
		TypeStringifiers.setNamingField(builder, NAME);
		// The code shown for a row comes from EXT_CODE, not from CODE or JE_CODE.
		TypeStringifiers.setCodeField(builder, EXT_CODE);
	}
}
