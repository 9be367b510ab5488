/*
 * Declares the metamodel for Disclosure records in table DISCLOSURE, keyed by an integer ID and
 * linked to a disclosure type. Its static block sets the key and index and registers the audit
 * user fields. It then defers attaching the DisclosureLg language table to a post-init callback.
 * Finally it registers a stringifier that shows a disclosure through the language row for the
 * current locale.
 */
package com.brabetor.metamodel.gips;

import static com.brabetor.core.metamodel.builders.FieldFactory.init;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.ObjectType.CompleteInit;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.tech.TechUserType;

public class DisclosureType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("Disclosure").setTableName("DISCLOSURE");

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = init(builder, "id", "ID").setNullAllowed(false).asInteger();
    public static final LinkField DISCLOSURE_TYPE_ID = init(builder, "disclosureTypeId", "DISCLOSURE_TYPE_ID").asLink(TDisclosureTypeType.INSTANCE);

    public static final DateField CREATION_DATE = init(builder, "creationDate", "REC_CREATION_DATE").asCreationDate();
    public static final DateField MODIF_DATE = init(builder, "modifDate", "REC_MODIF_DATE").asModificationDate();

    public static final LinkField TECH_USER = init(builder, "techUser", "TECH_GUID").setDefaultValue(-1).asLink(TechUserType.INSTANCE);
    public static final LinkField TECH_USER_MODIF = init(builder, "techUserModif", "TECH_USER_MODIF").setDefaultValue(-1).asLink(TechUserType.INSTANCE);

    static {
	builder.addKey(ID);

	builder.createIndexFromPk();

	INSTANCE.registerAdditionalData(TechUserType.CREATION_USER_FIELD_KEY, TECH_USER);
	INSTANCE.registerAdditionalData(TechUserType.MODIF_USER_FIELD_KEY, TECH_USER_MODIF);

	// Attaching happens through postInit rather than directly here. DisclosureLgType's fields link
	// to this type's INSTANCE, so the two classes refer to each other during static setup.
	builder.postInit(new CompleteInit() {
	    @Override
	    public void complete() {
		builder.createLg(DisclosureLgType.INSTANCE);
	    }
	});


	// display text comes from the language record matching the current locale
	TypeStringifiers.registerStringifier(INSTANCE, new MoStringifier() {

	    @Override
	    public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
		// A null disclosure yields an empty string without any lookup.
		if (mo == null) {
		    return "";
		}
		// Builds DisclosureLgType's two-part key from this disclosure's ID plus the current
		// locale's language; for example, ID 7 with a French locale gives the key (7, "fr").
		Key lgKey = KeyBuilder.init(DisclosureLgType.INSTANCE)
		.set(DisclosureLgType.DISCLOSURE_ID, mo.get(ID))
		.set(DisclosureLgType.LANGUAGE_ISO_CODE, moSet.getCurrentLocale().getLanguage()).getKey();
		ManagedObject lgMo = moSet.findMo(lgKey);

		// When no language row exists for the locale, it falls back to the disclosure's own key
		// text and does not try another language.
		if (lgMo == null) {
		    return mo.getKey().toString();
		} else {
		    // Returns the plain DISCLOSURE text, not HTML_DISCLOSURE.
		    return lgMo.get(DisclosureLgType.DISCLOSURE);
		}
	    }
	});

    }

}
