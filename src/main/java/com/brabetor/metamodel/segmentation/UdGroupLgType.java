/*
 * Declares the per-language name table for user defined groups, keyed by group and language ISO
 * code. UdGroupType's post-init hook registers this type as its translation table, with NAME as
 * the translated name. The static block also seeds placeholder rows for group -1 in English and
 * French.
 */
package com.brabetor.metamodel.segmentation;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;

public class UdGroupLgType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("UdGroupLg").setTableName("UD_GROUP_LG");

    public static final ObjectType INSTANCE = builder.getObjectType();

    // attributes
    public static final LinkField UD_GROUP_ID = FieldFactory.init(
            builder, "udGroupId", "USER_DEFINED_GROUP_ID")
            .asLink(UdGroupType.INSTANCE);
    /**
     * Non-null and at most three characters, since it is the second half of the key.
     */
    public static final StringField LANGUAGE_ISO_CODE = FieldFactory.init(
            builder, "isoCode", "LANGUAGE_ISO_CODE").setNullAllowed(false)
            .asString(3);
    public static final StringField NAME = FieldFactory.init(
            builder, "name", "NAME").asString(255);

    static {
        builder.addKey(UD_GROUP_ID);
        builder.addKey(LANGUAGE_ISO_CODE);
        builder.createIndexFromPk();

        // Group -1 is the id of the default group that UdGroupType seeds, so that group gets a '-'
        // name in both languages.
        new MoUdSegmentLgType(-1, "en", "-");
        new MoUdSegmentLgType(-1, "fr", "-");
    }

    /**
     * Each construction builds one row and registers it with the builder. The static block runs
     * after every field above is set, so INSTANCE and the fields are non-null when used here.
     */
    static class MoUdSegmentLgType extends WritableManagedObject {
        MoUdSegmentLgType(int udSegmentId, String languageIsoCode, String name) {
            super(INSTANCE);
            set(UD_GROUP_ID, udSegmentId);
            set(LANGUAGE_ISO_CODE, languageIsoCode);
            set(NAME, name);

            builder.add(this);
        }
    }
}
