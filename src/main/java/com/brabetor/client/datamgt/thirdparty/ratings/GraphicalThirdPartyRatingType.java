/*
 * Defines an in-memory object type, not stored in the database, that describes a rating row. The
 * row holds a third-party link, a typogen type, a value ID and a validity period, and uses ID as
 * its only key. A stringifier registered for the type shows a row as its typogen type's name.
 */
package com.brabetor.client.datamgt.thirdparty.ratings;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.misc.ThirdPartyType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeLgType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;

/**
 * In-memory object type holding one rating of a third party for a typogen type.
 */
public class GraphicalThirdPartyRatingType {

    /**
     * All field declarations below add to this one builder, and the static block then sets the key
     * on it.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("GraphicalThirdPartyRatingType").setNotInDatabase(); //$NON-NLS-1$
    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * The only field used as the key (see the static block), so rows are found by ID, not by third
     * party and type.
     */
    public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger(); //$NON-NLS-1$ //$NON-NLS-2$

    public static final LinkField THIRD_PARTY_ID = FieldFactory.init(builder, "thirdPartyId", "THIRD_PARTY_ID") //$NON-NLS-1$ //$NON-NLS-2$
            .setNullAllowed(false).asLink(ThirdPartyType.INSTANCE, "FK_THIRD_PARTY_TYPOGEN"); //$NON-NLS-1$

    public static final LinkField TYPOGEN_TYPE_ID = FieldFactory.init(builder, "typogenTypeId", "TYPOGEN_TYPE_ID").setNullAllowed(false) //$NON-NLS-1$ //$NON-NLS-2$
            .asSoftLink(TTypogenTypeType.INSTANCE);

    public static final IntegerField TYPOGEN_VALUE_ID = FieldFactory.init(builder, "typogenValueId", "TYPOGEN_VALUE_ID").setNullAllowed(false).asInteger(); //$NON-NLS-1$ //$NON-NLS-2$
    public static final DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate", "BEGIN_DATE").setNullAllowed(false).asDate(); //$NON-NLS-1$ //$NON-NLS-2$
    /**
     * The only field allowing null, so a rating row may have no end date.
     */
    public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").setNullAllowed(true).asDate(); //$NON-NLS-1$ //$NON-NLS-2$

    static {
        builder.addKey(ID);
        // Registered when the class initializes, so rows only render with this stringifier once
        // the type has been loaded.
        TypeStringifiers.registerStringifier(INSTANCE, new GraphicalThirdPartyRatingStringifier());
    }

    private static class GraphicalThirdPartyRatingStringifier implements MoStringifier {

        /**
         * Uses the localized name of the linked typogen type for the current locale's language,
         * then the type's EXT_NAME, and an empty string if the row, its type ID or the linked type
         * is missing.
         */
        public String toString(final ManagedObject mo, final ReadOnlyMoSet moSet) {
            if (mo == null) {
                return "";
            }

            if (mo.get(TYPOGEN_TYPE_ID) != null) {
                final ManagedObject typogenMo = MoLinkUtils.findTargetMo(mo, TYPOGEN_TYPE_ID, moSet);

                if (typogenMo != null) {
                    // The language key is built from the type's ID plus the language code only;
                    // for example, a French locale gives language "fr".
                    final Key typogenTypeLgKey = KeyBuilder.init(TTypogenTypeLgType.INSTANCE).set(TTypogenTypeLgType.ID, typogenMo.get(TTypogenTypeType.ID))
                            .set(TTypogenTypeLgType.LANGUAGE_ISO_CODE, moSet.getCurrentLocale().getLanguage()).getKey();
                    final ManagedObject lgMo = moSet.findMo(typogenTypeLgKey);
                    if (lgMo != null) {
                        return lgMo.get(TTypogenTypeLgType.NAME);
                    }
                    return typogenMo.get(TTypogenTypeType.EXT_NAME);
                }
            }

            return "";
        }
    }
}
