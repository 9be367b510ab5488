/*
 * Describes the ATTR_INSTRUMENT_COMMENT table through static fields, each created from one shared
 * builder, then a static block sets a three-column key and a deferred two-column foreign key.
 */
package com.brabetor.metamodel.instrument;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;

public class ATTRInstrumentCommentType {

    /**
     * Declared before the fields because static initialisers run in textual order, so every field
     * initialiser below sees a non-null builder.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("ATTRInstrumentComment").setTableName(
            "ATTR_INSTRUMENT_COMMENT");

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final StringField MODIFICATION_NOTE = FieldFactory.init(builder, "modificationNote", "MODIFICATION_NOTE").asString(255);

    public static final StringField NOTE = FieldFactory.init(builder, "note", "NOTE").asString(255);

    /**
     * Only a soft link to ATTRInstrRefType; the real constraint to ATTRInstrumentType is added in
     * the static block.
     */
    public static final LinkField ATINS_ID = FieldFactory.init(builder, "insId", "ATINS_ID").asSoftLink(ATTRInstrRefType.INSTANCE);

    public static final StringField LANGUAGE_ISO_CODE = FieldFactory.init(builder, "isoCode", "LANGUAGE_ISO_CODE").setNullAllowed(false).asString(3);

    public static final IntegerField ATINS_RELEASE_NUMBER = FieldFactory.init(builder, "releaseNumber", "ATINS_RELEASE_NUMBER")
            .setNullAllowed(false)
            .asInteger();

    public static final StringField HTML_NOTE = FieldFactory.init(builder, "htmlNote", "FULL_HTML_NOTE").setAuditable(false).asText();

    static {
        // Key columns are added first because the index below is created from the primary key as
        // it stands.
        builder.addKey(ATINS_ID);
        builder.addKey(ATINS_RELEASE_NUMBER);
        builder.addKey(LANGUAGE_ISO_CODE);
        builder.createIndexFromPk();

        // The lambda reads the ATTRInstrumentType fields only when postInit runs it, not during
        // this class's static initialisation.
        builder.postInit(
                () -> builder.createForeignKey("FK_ATTR_INS_ATTR_INST_ATTR_INS")
                        .add(ATINS_ID, ATTRInstrumentType.ID)
                        .add(ATINS_RELEASE_NUMBER, ATTRInstrumentType.RELEASE_NUMBER));
    }
}
