/*
 * Builds screen-level frame objects that carry two nullable links, one to UdSegmentType and one to
 * UdGroupType. The builder is created first, INSTANCE is read from it, and the two link fields are
 * then registered on it. Both factory methods end in the two-argument version.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Screen;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdSegmentType;

@Screen
public class ClassificationFrameType {
    /**
     * Static fields initialize from top to bottom, so the builder must stay above INSTANCE and the
     * field constants; below them it would still be null when they run.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("classificationFrame").setNotInDatabase();
    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final LinkField CLASSIFICATION_ID = FieldFactory.init(builder, "classificationId", "CLASSIFICATION_ID").setNullAllowed(true).asLink(UdSegmentType.INSTANCE);
    public static final LinkField GROUP_ID = FieldFactory.init(builder, "groupId", "GROUP_ID").setNullAllowed(true).asLink(UdGroupType.INSTANCE);

    /**
     * Shorthand for the two-argument factory with no group: frameMo(42) yields an object whose
     * CLASSIFICATION_ID is 42 and whose GROUP_ID is explicitly null.
     */
    public static ManagedObject frameMo(Integer classificationId) {
        return frameMo(classificationId, null);
    }

    public static ManagedObject frameMo(Integer classificationId, Integer groupId) {
        return ManagedObjectBuilder.init(ClassificationFrameType.INSTANCE).set(CLASSIFICATION_ID, classificationId).set(GROUP_ID, groupId).getMo();
    }
}
