/*
 * Declares an in-memory object type for labelled buckets, whose rows each hold a non-null id,
 * level and label. It registers a stringifier so that a bucket is displayed as its label.
 */
package com.brabetor.attrib.client.panels.restitution.brinson.topx;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

/**
 * @startuml
 * hide members
 * hide methods
 * Class ResultVirtualBucketType
 * INSTANCE     -up-> ObjectType     : public
 * ID           .up.> IntegerField     : public
 * LEVEL        .up.> IntegerField     : public
 * BUCKET_LABEL .up.> StringField      : public
 * ObjectType -- ObjectTypeBuilder : builder
 * ObjectType <-- ResultVirtualBucketType
 * @enduml
 */
public class ResultVirtualBucketType {
    /**
     * The type is marked as not in the database, and all three of its fields are declared
     * non-null.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("ResultVirtualBucket").setNotInDatabase();

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID =  FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();

    public static final IntegerField LEVEL = FieldFactory.init(builder, "level", "LEVEL").setNullAllowed(false).asInteger();

    public static final StringField BUCKET_LABEL = FieldFactory.init(builder, "bucketLabel", "BUCKET_LABEL").setNullAllowed(false).asString();
    
    static {
        // ID is made the key once the fields exist.
        builder.addKey(ID);

        TypeStringifiers.registerStringifier(INSTANCE, new MoStringifier() {
            @Override
            public String toString(ManagedObject value, ReadOnlyMoSet moSet) {
                // A null bucket renders as an empty string. Otherwise the label is returned as
                // stored, and its field is declared non-null.
                if (value == null) {
                    return "";
                }
                return value.get(BUCKET_LABEL);
            }
        });
    }


}
