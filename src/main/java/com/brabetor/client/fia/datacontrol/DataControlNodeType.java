/*
 * Declares an in-memory object type for data control tree nodes that is not stored in the
 * database. It has a required integer key id, a required name of up to 20 characters that serves
 * as its naming field, and an optional parent link.
 */
package com.brabetor.client.fia.datacontrol;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

public class DataControlNodeType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("DataControlNode").setNotInDatabase();

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = FieldFactory.init(builder, "id", "FOLDER_ID").setNullAllowed(false).asInteger();

    public static final StringField NAME = FieldFactory.init(builder, "name", "FOLDER_NAME").setNullAllowed(false).asString(20);

    /**
     * Links to INSTANCE, so it must stay declared after INSTANCE because static fields initialize
     * in text order.
     */
    public static final LinkField PARENT_ID = FieldFactory.init(builder, "parentId", "PARENT_ID").setNullAllowed(true).asLink(INSTANCE);

    static {
        builder.addKey(ID);
        TypeStringifiers.setNamingField(builder, NAME);
    }

}
