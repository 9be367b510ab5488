/*
 * Declares a structure-check frame object that holds a whole MoSet and a single ManagedObject as
 * blobs, plus a link to UdGroupType. Unlike its neighbours, it is given a table name through
 * setTableName instead of setNotInDatabase, and it has no @Screen annotation. The frameMo factory
 * fills all three fields in one builder chain.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BlobField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoSet;
import com.brabetor.metamodel.segmentation.UdGroupType;

public class ClassificationRestitutionStrucCheckFrameType {

    /**
     * The builder must precede INSTANCE and the field constants because static initializers run
     * from top to bottom.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder(
            "ClassificationRestitutionStrucCheckFrame").setTableName("CLASSIFICATION_RESTITUTION_STRUC_CHECK_FRAME");
    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final BlobField<MoSet> MO_SET = FieldFactory.init(builder, "moSet", "MO_SET")
            .setNullAllowed(true).asBlob(MoSet.class);

    public static final BlobField<ManagedObject> SEGMENT_MO = FieldFactory.init(builder, "segmentMo", "SEGMENT_MO")
            .setNullAllowed(true).asBlob(ManagedObject.class);

    public static final LinkField GROUP_ID = FieldFactory.init(builder, "groupId", "GROUP_ID")
            .setNullAllowed(true).asLink(UdGroupType.INSTANCE);

    /**
     * Any of the three arguments may be null, since each field is declared with
     * setNullAllowed(true); groupId is stored as the link value of GROUP_ID.
     */
    public static ManagedObject frameMo(MoSet moSet, ManagedObject segmentMo, Integer groupId){
        return ManagedObjectBuilder.init(ClassificationRestitutionStrucCheckFrameType.INSTANCE)
                .set(MO_SET, moSet)
                .set(SEGMENT_MO, segmentMo)
                .set(GROUP_ID, groupId)
                .getMo();
    }
}
