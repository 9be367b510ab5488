/*
 * Declares the rating agency typology on table T_RATING_AGENCY, with a non-null integer id, a code
 * of up to 20 characters and a name of up to 40. It seeds four rows: undefined (-1), S&P, Fitch
 * and Moody's. The static block makes id the key, marks the name and code fields for display, and
 * registers the code as functional key. It defers the link to TRatingAgencyLgType until postInit,
 * where names are translated through that type's NAME field. Two static helpers serve rating
 * columns: one lists eight rating names, the other turns text into an agency id.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FunctionalKeyUtils;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * This type lists the supported rating agencies.
 *
 */
@Deprecated
public class TRatingAgencyType {

    /**
     * The builder is marked as a typology here, unlike the translation type, which uses a plain
     * builder.
     */
    private static final ObjectTypeBuilder builder =
            new ObjectTypeBuilder("TRatingAgency")
                    .setTableName("T_RATING_AGENCY")
                    .setAsTypology();

    /**
     * The type of typology.
     */
    public static final ObjectType INSTANCE = builder.getObjectType();

    // CHECKSTYLE:OFF
    /**
     * The numerical ID of this object.
     */
    public static final IntegerField ID = FieldFactory.init(builder, "id", "RTGAG_ID")
            .setNullAllowed(false)
            .setNullAllowed(false)
            .asInteger();

    /**
     * External code.
     */
    public static final StringField EXT_CODE = FieldFactory.init(builder, "extCode", "EXT_CODE")
            .asString(20);

    /**
     * External name.
     */
    public static final StringField EXT_NAME = FieldFactory.init(builder, "extName", "EXT_NAME")
            .asString(40);
    // CHECKSTYLE:ON

    public static final String SP_RATING_NAME = "SP_RATING";
    /**
     * Rating column names, which are distinct from the numeric agency ids below.
     */
    public static final String MOOD_RATING_NAME = "MOOD_RATING";
    public static final String FITCH_RATING_NAME = "FITCH_RATING";
    public static final String UD_RATING_NAME = "UD_RATING";
    public static final String UD1_RATING_NAME = "UD1_RATING";
    public static final String UD2_RATING_NAME = "UD2_RATING";
    public static final String UD3_RATING_NAME = "UD3_RATING";
    public static final String UD4_RATING_NAME = "UD4_RATING";

    /**
     * Ids shared with TRatingAgencyLgType rows, which must use the same values to link to these
     * agencies.
     */
    public static final int AGENCY_ID_SP = 1;
    public static final int AGENCY_ID_FITCH = 2;
    public static final int AGENCY_ID_MOODYS = 3;

    // CHECKSTYLE:OFF
    /**
     * Allows to get the knowns agency names.
     *
     * @return an agency names
     */
    public static List<String> getAgencyNames() {
        // Builds a new list on each call in fixed order: S&P, Moody's, Fitch, then UD and UD1 to
        // UD4, eight names in all. A caller may change its copy without affecting others.
        List<String> agencies = new ArrayList<String>();
        agencies.add(SP_RATING_NAME);
        agencies.add(MOOD_RATING_NAME);
        agencies.add(FITCH_RATING_NAME);
        agencies.add(UD_RATING_NAME);
        agencies.add(UD1_RATING_NAME);
        agencies.add(UD2_RATING_NAME);
        agencies.add(UD3_RATING_NAME);
        agencies.add(UD4_RATING_NAME);
        return agencies;
    }

    /**
     * Allows to convert an agency field value and get the
     * associated agency id.
     *
     * @param stringifiedAgencyId the agency id
     * @return the associated agency id
     */
    public static Integer convertAgencyId(String stringifiedAgencyId) {
        // Empty input returns null without parsing.
        if (StringUtils.isEmptyString(stringifiedAgencyId)) {
            return null;
        } else {
            // The parsed value is returned as is, and a null result stays null.
            Integer agencyId = IntegerUtils.getInteger(stringifiedAgencyId);
            if (agencyId == null) {
                return null;
            } else {
                return agencyId;
            }
        }
    }
    // CHECKSTYLE:ON

    static {
        // Id alone is the key, and the index is built from it only after the key is added.
        builder.addKey(ID);
        builder.createIndexFromPk();
        TypeStringifiers.setNamingField(builder, EXT_NAME);
        TypeStringifiers.setCodeField(builder, EXT_CODE);
        // Makes the external code the functional key, so the codes of the seed rows below differ.
        FunctionalKeyUtils.registerFunctionalKey(INSTANCE, EXT_CODE);
        // The two types refer to each other: TRatingAgencyLgType.ID links to INSTANCE, while the
        // translation link back is set inside this callback passed to postInit rather than
        // directly in the block.
        builder.postInit(new ObjectType.CompleteInit() {
            @Override
            public void complete() {
                builder.createLg(TRatingAgencyLgType.INSTANCE).translateName(TRatingAgencyLgType.NAME);
            }
        });
    }

    /**
     * MoTRatingAgencyType.
     */
    static class MoTRatingAgencyType extends WritableManagedObject {

        /**
         * Each construction adds the row to the builder; the constants come after the static
         * block, so key and functional key are registered before any row is added.
         */
        MoTRatingAgencyType(int id, String extCode, String extName) {
            super(INSTANCE);
            set(ID, id);
            set(EXT_CODE, extCode);
            set(EXT_NAME, extName);
            builder.add(this);
        }
    }

    /**
     * Placeholder row with id -1 and "-" as both code and name, matching the -1 translation rows.
     */
    public static final MoTRatingAgencyType MO_UNDEFINED
            = new MoTRatingAgencyType(-1, "-", "-");

    public static final MoTRatingAgencyType MO_SP
            = new MoTRatingAgencyType(AGENCY_ID_SP, "S&P", "S&P");

    public static final MoTRatingAgencyType MO_FITCH
            = new MoTRatingAgencyType(AGENCY_ID_FITCH, "Fitch", "Fitch");

    public static final MoTRatingAgencyType MO_MOODYS
            = new MoTRatingAgencyType(AGENCY_ID_MOODYS, "Moody's", "Moody's");
}
