/*
 * Defines a frame object type with a comment id, a defaultLg string and a unit right object.
 * Unlike its neighbours, it is given a table name instead of being marked as kept out of the
 * database, and it has no Screen annotation. Two factory methods fill different fields:
 * frameMoForCreation sets defaultLg and a create right, and frameMoForEdition sets the comment id
 * and an admin right.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BlobField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.metamodel.tech.TechUnitRightType;

public class ManagmentCommentFrameType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("ManagmentCommentFrame").setTableName("MANAGMENT_COMMENT_FRAME");

    public static final ObjectType INSTANCE = builder.getObjectType();
    public static final IntegerField COMMENT_ID = FieldFactory.init(builder, "commentId", "COMMENT_ID").setNullAllowed(true).asInteger();
    public static final StringField DEFAULT_LG = FieldFactory.init(builder, "defaultLg", "DEFAULT_LG").setNullAllowed(true).asString();
    public static final BlobField<ManagedObject> UNIT_RIGHT_MO = FieldFactory.init(builder, "unitRightMo", "UNIT_RIGHT_MO").setNullAllowed(true).asBlob(ManagedObject.class);

    /**
     * Leaves COMMENT_ID unset; only defaultLg and the TechUnitRightType.GENERIC_CREATE_DISCLOSURE
     * right are filled.
     */
    public static ManagedObject frameMoForCreation(String defaultLg) {
            return ManagedObjectBuilder.init(INSTANCE).
                    set(DEFAULT_LG, defaultLg).
                    set(UNIT_RIGHT_MO, TechUnitRightType.GENERIC_CREATE_DISCLOSURE).
                    getMo();
        }

    /**
     * Leaves DEFAULT_LG unset and attaches GENERIC_ADMIN_DISCLOSURE instead, so UNIT_RIGHT_MO is
     * the only field both factories fill.
     */
    public static ManagedObject frameMoForEdition(Integer commentId) {
            return ManagedObjectBuilder.init(INSTANCE).
                    set(COMMENT_ID, commentId).
                    set(UNIT_RIGHT_MO, TechUnitRightType.GENERIC_ADMIN_DISCLOSURE).
                    getMo();
        }

}
