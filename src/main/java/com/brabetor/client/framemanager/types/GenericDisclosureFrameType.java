/*
 * Defines the "GenericDisclosureFrame" object type and offers two factories, one for comment
 * creation and one for comment edition. Each factory pairs its input with a fixed
 * TechUnitRightType value stored in UNIT_RIGHT_MO. Unlike the other frame types here, this type is
 * built with a table name instead of setNotInDatabase and carries no @Screen annotation.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BlobField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.tech.TechUnitRightType;

import static com.brabetor.core.metamodel.builders.FieldFactory.init;
import static com.brabetor.core.mo.ManagedObjectBuilder.init;

public class GenericDisclosureFrameType {

    /**
     * The table name is set on the builder, whereas the sibling frame builders call
     * setNotInDatabase.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("GenericDisclosureFrame").setTableName("GENERIC_DISCLOSURE_FRAME");
    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField COMMENT_ID = init(builder, "commentId", "COMMENT_ID").setNullAllowed(true).asInteger();
    public static final StringField DEFAULT_LG = init(builder, "defaultLg", "DEFAULT_LG").setNullAllowed(true).asString();
    public static final BlobField<ManagedObject> UNIT_RIGHT_MO = init(builder, "unitRightMo", "UNIT_RIGHT_MO").setNullAllowed(true).asBlob(ManagedObject.class);

    /**
     * Sets only DEFAULT_LG and the right MANAGEMENT_CREATE_COMMENT and leaves COMMENT_ID unset,
     * which the field's null allowance permits.
     */
    public static ManagedObject frameMoForCreation(String defaultLg) {
        return init(INSTANCE)
                .set(DEFAULT_LG, defaultLg)
                .set(UNIT_RIGHT_MO, TechUnitRightType.MANAGEMENT_CREATE_COMMENT)
                .getMo();
    }

    /**
     * Mirrors the creation factory: it sets COMMENT_ID with the right MANAGEMENT_ADMIN_COMMENT and
     * leaves DEFAULT_LG unset.
     */
    public static ManagedObject frameMoForEdition(Integer commentId) {
        return init(INSTANCE)
                .set(COMMENT_ID, commentId)
                .set(UNIT_RIGHT_MO, TechUnitRightType.MANAGEMENT_ADMIN_COMMENT)
                .getMo();
    }

}
