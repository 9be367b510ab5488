/*
 * Declares the translation object type for rating agencies on table T_RATING_AGENCY_LG. It has a
 * link to TRatingAgencyType, a non-null language code of up to 3 characters and a name of up to
 * 40. Its key is language plus agency id. The constants at the end create eight rows, an English
 * and a French label each for the undefined row (-1), S&P, Fitch and Moody's. Each row registers
 * itself with the builder when constructed.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;

/**
 * Interface for translation object of {@link TRatingAgencyType}.
 */
@Deprecated
public class TRatingAgencyLgType {

    private static final ObjectTypeBuilder builder =
            new ObjectTypeBuilder("TRatingAgencyLg")
                    .setTableName("T_RATING_AGENCY_LG");

    /**
     * The type of interface.
     */
    public static final ObjectType INSTANCE = builder.getObjectType();

    // CHECKSTYLE:OFF

    /**
     * Definition of ID field.
     */
    public static final LinkField ID = FieldFactory.init(builder, "id", "RTGAG_ID")
            .asLink(TRatingAgencyType.INSTANCE);

    /**
     * Definition of LANGUAGE ISO CODE field.
     */
    public static final StringField LANGUAGE_ISO_CODE = FieldFactory.init(builder, "isoCode", "LANGUAGE_ISO_CODE")
            .setNullAllowed(false)
            .asString(3);

    /**
     * Definition of name field.
     */
    public static final StringField NAME = FieldFactory.init(builder, "name", "NAME")
            .asString(40);
    // CHECKSTYLE:ON


    static {
        // The key is language then agency id, so each agency holds at most one name per language.
        // The index is created only after both key fields are added, so it covers both.
        builder.addKey(LANGUAGE_ISO_CODE);
        builder.addKey(ID);
        builder.createIndexFromPk();
    }

    // CHECKSTYLE:OFF
    /**
     * MoTRatingAgencyLgType.
     */
    static class MoTRatingAgencyLgType extends WritableManagedObject {

        /**
         * Each construction adds the row to the builder, so every instance created becomes a seed
         * row. The constants below follow the static block, so the keys exist before any row is
         * added.
         */
        MoTRatingAgencyLgType(int id, String language, String name) {
            super(INSTANCE);
            set(TRatingAgencyLgType.ID, id);
            set(TRatingAgencyLgType.LANGUAGE_ISO_CODE, language);
            set(TRatingAgencyLgType.NAME, name);
            builder.add(this);
        }
    }

    /**
     * Translations for the -1 placeholder agency use "-" in both languages.
     */
    public static final MoTRatingAgencyLgType MO_UNDEFINED_EN
            = new MoTRatingAgencyLgType(-1, "en", "-");

    public static final MoTRatingAgencyLgType MO_UNDEFINED_FR
            = new MoTRatingAgencyLgType(-1, "fr", "-");

    public static final MoTRatingAgencyLgType MO_SP_EN
            = new MoTRatingAgencyLgType(TRatingAgencyType.AGENCY_ID_SP, "en", "S&P");

    public static final MoTRatingAgencyLgType MO_SP_FR
            = new MoTRatingAgencyLgType(TRatingAgencyType.AGENCY_ID_SP, "fr", "S&P");

    public static final MoTRatingAgencyLgType MO_FITCH_EN
            = new MoTRatingAgencyLgType(TRatingAgencyType.AGENCY_ID_FITCH, "en", "Fitch");

    public static final MoTRatingAgencyLgType MO_FITCH_FR
            = new MoTRatingAgencyLgType(TRatingAgencyType.AGENCY_ID_FITCH, "fr", "Fitch");

    public static final MoTRatingAgencyLgType MO_MOODYS_EN
            = new MoTRatingAgencyLgType(TRatingAgencyType.AGENCY_ID_MOODYS, "en", "Moody's");

    public static final MoTRatingAgencyLgType MO_MOODYS_FR
            = new MoTRatingAgencyLgType(TRatingAgencyType.AGENCY_ID_MOODYS, "fr", "Moody's");
    // CHECKSTYLE:ON
}
