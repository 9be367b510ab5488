/*
 * Declares the per-language name table for user defined segments, keyed by segment id and language
 * ISO code. UdSegmentType's post-init hook registers it as that type's translation table, with
 * NAME as the translated name. The static block seeds '-' names for segment -1 in French and
 * English.
 */
package com.brabetor.metamodel.segmentation;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;

public class UdSegmentLgType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("UdSegmentLg").setTableName("UD_SEGMENT_LG");

    public static final ObjectType INSTANCE = builder.getObjectType();

    // attributes
    public static final LinkField UD_SEGMENT_ID = FieldFactory.init(
            builder, "udSegmentId", "UD_SEGMENT_ID")
            .asLink(UdSegmentType.INSTANCE);
    /**
     * Non-null and at most three characters, since it is the second half of the key.
     */
    public static final StringField LANGUAGE_ISO_CODE = FieldFactory.init(
            builder, "isoCode", "LANGUAGE_ISO_CODE").setNullAllowed(false)
            .asString(3);
    public static final StringField NAME = FieldFactory.init(
            builder, "name", "NAME").asString(255);

    static {
        builder.addKey(UD_SEGMENT_ID);
        builder.addKey(LANGUAGE_ISO_CODE);
        builder.createIndexFromPk();

        // Segment -1 is UdSegmentType.DEFAULT_CLASSIF_ID, the id of MO_UNDEFINED, so the default
        // segment gets a placeholder name in each language.
        new MoUdSegmentLgType(-1, "fr", "-");
        new MoUdSegmentLgType(-1, "en", "-");
    }

    /**
     * Each construction builds one row and registers it with the builder. The static block runs
     * after all fields are set, so INSTANCE and the fields are non-null here.
     */
    static class MoUdSegmentLgType extends WritableManagedObject {
        MoUdSegmentLgType(int udSegmentId, String languageIsoCode, String name) {
            super(INSTANCE);
            set(UD_SEGMENT_ID, udSegmentId);
            set(LANGUAGE_ISO_CODE, languageIsoCode);
            set(NAME, name);

            builder.add(this);
        }
    }

}
