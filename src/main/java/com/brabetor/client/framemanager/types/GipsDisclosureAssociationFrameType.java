/*
 * Defines the "GipsDisclosureAssociationFrame" object type, which points at one entity through an
 * entity type link and an entity id. Its three factories differ only in the fixed TEntityTypeType
 * constant they pair with the given id.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Screen;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.typology.TEntityTypeType;

import static com.brabetor.core.metamodel.builders.FieldFactory.init;
import static com.brabetor.core.mo.ManagedObjectBuilder.init;

@Screen
public class GipsDisclosureAssociationFrameType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("GipsDisclosureAssociationFrame").setNotInDatabase();
    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * Every factory stores a TEntityTypeType constant here, so ENTITY_ID has to be read together
     * with this field to know which kind of id it holds.
     */
    public static final LinkField ENTITY_TYPE_ID = init(builder, "entityTypeId", "ENTITY_TYPE_ID").setNullAllowed(true).asLink(TEntityTypeType.INSTANCE);
    public static final IntegerField ENTITY_ID = init(builder, "entityId", "ENTITY_ID").setNullAllowed(true).asInteger();

    /**
     * For example, frameMoForComposite(12) yields ENTITY_TYPE_ID set to TEntityTypeType.COMPOSITE
     * and ENTITY_ID set to 12.
     */
    public static ManagedObject frameMoForComposite(Integer compositeId) {
        return init(INSTANCE)
                .set(ENTITY_TYPE_ID, TEntityTypeType.COMPOSITE)
                .set(ENTITY_ID, compositeId)
                .getMo();
    }

    /**
     * Same shape as the composite factory, tagging the id with TEntityTypeType.COMMENT.
     */
    public static ManagedObject frameMoForComment(Integer commentId) {
        return init(INSTANCE)
                .set(ENTITY_TYPE_ID, TEntityTypeType.COMMENT)
                .set(ENTITY_ID, commentId)
                .getMo();
    }

    /**
     * Same shape again, tagging the id with TEntityTypeType.FIRM; supporting another entity kind
     * follows this pattern with its own constant.
     */
    public static ManagedObject frameMoForFirm(Integer firmId) {
        return init(INSTANCE)
                .set(ENTITY_TYPE_ID, TEntityTypeType.FIRM)
                .set(ENTITY_ID, firmId)
                .getMo();
    }

}
