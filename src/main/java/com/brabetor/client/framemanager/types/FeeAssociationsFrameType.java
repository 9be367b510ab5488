/*
 * Defines a @Screen object type, built with setNotInDatabase, for a fee-associations frame. It
 * holds an optional fee link, an optional GIPS composite link, the FeeEntityAssociation kind as a
 * blob and a managed object for the fee category. The two frameMo overloads differ only in whether
 * the category is also set.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BlobField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Screen;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.metamodel.fee.FeeType;
import com.brabetor.metamodel.gips.GipsCompositeType;

@Screen
public class FeeAssociationsFrameType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("feeAssociationsFrame").setNotInDatabase();

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final LinkField FEE_ID = FieldFactory.init(builder, "feeId", "FEE_ID").setNullAllowed(true).asLink(FeeType.INSTANCE);

    public static final LinkField COMPOSITE_ID = FieldFactory.init(builder, "compositeId", "COMPOSITE_ID").setNullAllowed(true).asLink(
            GipsCompositeType.INSTANCE);

    /**
     * Holds the enum value itself, which FeeEntityAssociation.visit can dispatch on.
     */
    public static final BlobField<FeeEntityAssociation> FEE_ENTITY_ASSOCIATION = FieldFactory.init(builder, "feeEntityAssociation",
            "FEE_ENTITY_ASSOCIATION").setNullAllowed(true).asBlob(FeeEntityAssociation.class);

    /** Permet de mémoriser le choix de la catégorie */
    public static final BlobField<ManagedObject> FEE_CATEGORY_MO = FieldFactory.init(builder, "feeCategoryMo", "FEE_CATEGORY_MO")
            .setNullAllowed(true).asBlob(ManagedObject.class);

    /**
     * Leaves FEE_CATEGORY_MO unset. The four-argument overload below is this one plus that
     * category.
     */
    public static ManagedObject frameMo(Integer feeId, FeeEntityAssociation feeEntityAssociation, Integer compositeId) {
        return ManagedObjectBuilder.init(INSTANCE).set(FEE_ID, feeId).set(COMPOSITE_ID, compositeId).set(FEE_ENTITY_ASSOCIATION, feeEntityAssociation)
                .getMo();
    }

    /**
     * The category is stored as a blob, so the whole managed object is kept rather than an id
     * link.
     */
    public static ManagedObject frameMo(Integer feeId, FeeEntityAssociation feeEntityAssociation, Integer compositeId,
            ManagedObject feeCategoryMo) {
        return ManagedObjectBuilder.init(INSTANCE).set(FEE_ID, feeId).set(COMPOSITE_ID, compositeId).set(FEE_ENTITY_ASSOCIATION, feeEntityAssociation)
                .set(FEE_CATEGORY_MO, feeCategoryMo).getMo();
    }
}
