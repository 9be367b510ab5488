/*
 * Declares the metamodel for per-language disclosure text rows in table DISCLOSURE_LG, each tied
 * to one Disclosure record and one language code. Fields are created through the shared builder in
 * declaration order. The static block then sets the composite key, registers the creation and
 * modification user fields, and builds the primary-key index.
 */
package com.brabetor.metamodel.gips;

import static com.brabetor.core.metamodel.builders.FieldFactory.init;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.metamodel.tech.TechUserType;

public class DisclosureLgType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("DisclosureLg").setTableName("DISCLOSURE_LG");

    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * Links each language row to its parent Disclosure; together with LANGUAGE_ISO_CODE it forms
     * the key set below.
     */
    public static final LinkField DISCLOSURE_ID = init(builder, "id", "DISCLOSURE_ID").asLink(DisclosureType.INSTANCE);
    /**
     * Must not be null and holds at most three characters; DisclosureType's stringifier fills it
     * from the current locale's language when looking up a row.
     */
    public static final StringField LANGUAGE_ISO_CODE = init(builder, "isoCode", "LANGUAGE_ISO_CODE").setNullAllowed(false).asString(3);
    public static final StringField DISCLOSURE = init(builder, "disclosure", "DISCLOSURE").asText();
    public static final StringField HTML_DISCLOSURE = init(builder, "htmlDisclosure", "HTML_DISCLOSURE").asText();

    public static final DateField CREATION_DATE = init(builder, "creationDate", "REC_CREATION_DATE").asCreationDate();
    public static final DateField MODIF_DATE = init(builder, "modifDate", "REC_MODIF_DATE").asModificationDate();

    public static final LinkField TECH_USER = init(builder, "techUser", "TECH_GUID").setDefaultValue(-1).asLink(TechUserType.INSTANCE);
    public static final LinkField TECH_USER_MODIF = init(builder, "techUserModif", "TECH_USER_MODIF").setDefaultValue(-1).asLink(TechUserType.INSTANCE);

    static {

	// The two addKey calls make a composite key, so there is one row per disclosure and language.
	builder.addKey(DISCLOSURE_ID);
	builder.addKey(LANGUAGE_ISO_CODE);

	INSTANCE.registerAdditionalData(TechUserType.CREATION_USER_FIELD_KEY, TECH_USER);
	INSTANCE.registerAdditionalData(TechUserType.MODIF_USER_FIELD_KEY, TECH_USER_MODIF);

	// Called after both keys are added, so the index it derives from the primary key can cover
	// both key columns.
	builder.createIndexFromPk();
    }

}
