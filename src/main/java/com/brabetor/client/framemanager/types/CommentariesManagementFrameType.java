/*
 * Builds the frame object for managing commentaries attached either to a category or to a
 * disclosure, together with the CommentaryType that says which kind is handled. The two integer id
 * fields and the CommentaryType blob are all nullable. Each factory sets exactly one id plus the
 * type, so a frame object targets one kind of owner.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BlobField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.metadescription.Screen;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;

@Screen
public class CommentariesManagementFrameType {
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("CommentariesManagementFrame").setNotInDatabase();
    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField DISCLOSURE_ID = FieldFactory.init(builder, "disclosureId", "DISCLOSURE_ID").setNullAllowed(true).asInteger();
    public static final IntegerField CATEGORY_ID = FieldFactory.init(builder, "categoryId", "CATEGORY_ID").setNullAllowed(true).asInteger();
    /**
     * Stores the enum constant itself as a blob, so the frame can later read back its title,
     * icons, right and screen code.
     */
    public static final BlobField<CommentaryType> COMMENTARY_TYPE = FieldFactory.init(builder, "commentaryType", "COMMENTARY_TYPE").setNullAllowed(true).asBlob(CommentaryType.class);

    /**
     * Sets CATEGORY_ID and COMMENTARY_TYPE only; DISCLOSURE_ID is left unset rather than set to
     * null.
     */
    public static ManagedObject frameMoForCategory(Integer categoryId, CommentaryType commentariesType) {
        return ManagedObjectBuilder.init(CommentariesManagementFrameType.INSTANCE).set(CATEGORY_ID, categoryId).set(CommentariesManagementFrameType.COMMENTARY_TYPE, commentariesType).getMo();
    }

    /**
     * Mirror of frameMoForCategory: it sets DISCLOSURE_ID and COMMENTARY_TYPE and leaves
     * CATEGORY_ID unset.
     */
    public static ManagedObject frameMoForDisclosure(Integer disclosureId, CommentaryType commentariesType) {
        return ManagedObjectBuilder.init(CommentariesManagementFrameType.INSTANCE).set(DISCLOSURE_ID, disclosureId).set(CommentariesManagementFrameType.COMMENTARY_TYPE, commentariesType).getMo();
    }
}
