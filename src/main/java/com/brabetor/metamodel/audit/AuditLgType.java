/*
 * Declares AUDIT_ENTITY_LG, which records field-level changes to language rows. Each record has
 * its own audit id, the changed field name, old and new values, the user and time of the change,
 * and the entity id, entity type and language code of the row. AuditLgInfo fills and queries these
 * columns, and the static block registers stringifiers that render field names and values for
 * display.
 */
package com.brabetor.metamodel.audit;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.metamodel.functions.audit.AuditUtils;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TEntityTypeType;

public class AuditLgType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("AuditLg").setTableName("AUDIT_ENTITY_LG");

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = FieldFactory.init(builder, "id", "AUDIT_ID").setNullAllowed(false).asInteger();

    /**
     * Old and new values are kept as strings of up to 255 characters, whatever the audited field's
     * own type.
     */
    public static final StringField OLD_VALUE = FieldFactory.init(builder, "oldValue", "OLD_VALUE").asString(255);

    public static final StringField NEW_VALUE = FieldFactory.init(builder, "newValue", "NEW_VALUE").asString(255);

    public static final StringField FIELD_NAME = FieldFactory.init(builder, "fieldName", "FIELD_NAME").asString(120);

    public static final LinkField TECH_USER_ID = FieldFactory.init(builder, "techUserId", "TECH_USER_ID").asLink(TechUserType.INSTANCE);

    public static final DateField MODIF_DATE = FieldFactory.init(builder, "modifDate", "MODIF_DATE").setNullAllowed(false).asDateTime();

    /**
     * Required, like ENTITY_ID, because it is the second part of the audited row's identity.
     */
    public static final StringField LANGUAGE_ISO_CODE = FieldFactory.init(builder, "isoCode", "LANGUAGE_ISO_CODE").setNullAllowed(false)
            .asString(3);

    /**
     * Required, and defaults to -1 when no entity id is set.
     */
    public static final IntegerField ENTITY_ID = FieldFactory.init(builder, "entityId", "ENTITY_ID").setDefaultValue(-1).setNullAllowed(false).asInteger();

    /**
     * Unlike ENTITY_ID, this may be null; AuditLgInfo sets it from the audited object type.
     */
    public static final LinkField ENTITY_TYPE_ID = FieldFactory.init(builder, "entityTypeId", "ENTITY_TYPE_ID").asLink(TEntityTypeType.INSTANCE);

    static {
        builder.addKey(ID);
        builder.createIndexFromPk();
        // Secondary index over the three columns that AuditLgInfo uses as its key mapping and in
        // its audit constraints, in the same order.
        builder.createIndex("IDX_GIPS_LG_AUDIT").add(ENTITY_ID).add(ENTITY_TYPE_ID).add(LANGUAGE_ISO_CODE);

        // Each stringifier gets ENTITY_TYPE_ID alongside the column it renders, so it can draw on
        // that sibling column when rendering a row.
        FieldStringifiers.registerStringifier(FIELD_NAME, new AuditUtils.FieldNameStringifier(FIELD_NAME, ENTITY_TYPE_ID));
        // The value stringifiers also get FIELD_NAME, so old and new values are rendered with both
        // the changed field's name and the entity type available.
        FieldStringifiers.registerStringifier(OLD_VALUE, new AuditUtils.FieldValueStringifier(OLD_VALUE, FIELD_NAME, ENTITY_TYPE_ID));
        FieldStringifiers.registerStringifier(NEW_VALUE, new AuditUtils.FieldValueStringifier(NEW_VALUE, FIELD_NAME, ENTITY_TYPE_ID));
    }
}
