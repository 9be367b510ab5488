/*
 * Declares an object type for the root of a sequence tree, marked not in the database, keyed by an
 * integer id and named by its NAME field. createRoot always builds a root with id 1, and
 * PhaseAssocType copies that id into its associations.
 */
package com.brabetor.attrib.client.panels.workflow.process.utils;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

public class SequenceRootType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("ControlRoot").setNotInDatabase();
    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = FieldFactory.init(builder, "rootId", "CONTROL_ROOT_ID").asInteger();
    public static final StringField NAME = FieldFactory.init(builder, "name", "NAME").asString();

    static {
        builder.addKey(ID);
        // NAME is registered as the naming field, so stringifiers for this type show the root's
        // name.
        TypeStringifiers.setNamingField(builder, NAME);
    }

    /**
     * The id is fixed at 1 whatever the name, so two roots made here share the same key value and
     * differ only in name.
     */
    public static ManagedObject createRoot(String name) {
        return ManagedObjectBuilder.init(INSTANCE)
                .set(ID, 1)
                .set(NAME, name)
                .getMo();
    }

}
