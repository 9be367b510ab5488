/*
 * Declares an object type for links between a sequence root and an association id, marked not in
 * the database and keyed on both ids. createAssociation builds one instance from a root object,
 * copying the root's SequenceRootType ID into ROOT_ID.
 */
package com.brabetor.attrib.client.panels.workflow.process.utils;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;

public class PhaseAssocType {

    private static final ObjectTypeBuilder associationObjectTypeBuilder = new ObjectTypeBuilder("PhaseAssoc").setNotInDatabase();
    public static final ObjectType ASSOCIATION_TYPE = associationObjectTypeBuilder.getObjectType();

    public static final IntegerField ROOT_ID = FieldFactory.init(associationObjectTypeBuilder, "rootId", "ROOT_ID").asInteger();
    public static final IntegerField ASSOCIATION_ID = FieldFactory.init(associationObjectTypeBuilder, "assocId", "ASSOCIATION_ID").asInteger();

    static {
        // Static blocks run in textual order after the field initializers above, so both key
        // fields already exist here; the key is the pair of root id and association id.
        associationObjectTypeBuilder.addKey(ROOT_ID);
        associationObjectTypeBuilder.addKey(ASSOCIATION_ID);
    }

    /**
     * rootMo must carry a SequenceRootType ID value; a root from SequenceRootType.createRoot
     * always has ID 1, so its associations all get ROOT_ID 1.
     */
    public static ManagedObject createAssociation(Integer assocId, ManagedObject rootMo) {
        return ManagedObjectBuilder.init(ASSOCIATION_TYPE)
                .set(ROOT_ID, rootMo.get(SequenceRootType.ID))
                .set(ASSOCIATION_ID, assocId)
                .getMo();
    }

}
