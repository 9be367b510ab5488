/*
 * Defines the metamodel type for a tree's root object, which is not stored in the database, is
 * keyed by an integer id and is named by its NAME field. createRoot builds root instances from a
 * name and an id.
 */
package com.brabetor.core.mo.hierarchy;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

public class HierarchyRootType {
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TreeRoot").setNotInDatabase().setTableName("TREE_ROOT");
    public static final ObjectType INSTANCE = builder.getObjectType();
    public static final IntegerField ID = FieldFactory.init(builder, "rootId", "TREE_ROOT_ID").asInteger();
    public static final StringField NAME = FieldFactory.init(builder, "name", "TREE_ROOT_NAME").asString();
    public static final int DEFAULT_ROOT_ID = 1;

    static {
        builder.addKey(ID);
        TypeStringifiers.setNamingField(builder,NAME);
    }


    public static ManagedObject createRoot(String name, int rootId) {
        // Both fields are set on the object, so the id becomes its key and the name becomes the
        // text used to name it.
        return ManagedObjectBuilder.init(INSTANCE).set(ID, rootId).set(NAME, name).getMo();
    }


}
