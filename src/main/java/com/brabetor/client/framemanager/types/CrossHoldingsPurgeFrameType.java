/*
 * Defines the metamodel object type "CrossHoldingsPurgeFrame" and a factory that fills one
 * instance of it. The static builder registers four fields on the type: an entity selection mode,
 * a selected key and two dates. frameMo copies its four arguments into a new ManagedObject of that
 * type, in field order. The type is marked @Screen and built with setNotInDatabase.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BlobField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.metadescription.Screen;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.metamodel.typology.entities.EntitySelectionMode;

import java.util.Date;

@Screen
public class CrossHoldingsPurgeFrameType {
    /**
     * Static initialisers run in textual order, so builder must stay declared above INSTANCE and
     * every field; a plain reference to it before its declaration would not compile.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("CrossHoldingsPurgeFrame").setNotInDatabase();
    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * Both blob fields are declared with setNullAllowed(true), while FROM_DATE and TO_DATE are
     * not.
     */
    public static final BlobField<EntitySelectionMode> ENTITY_SELECTION_MODE = FieldFactory.init(builder, "entitySelectionMode","ENTITY_SELECTION_MODE").setNullAllowed(true).asBlob(EntitySelectionMode.class);
    public static final BlobField<Key> SELECTED_MO_KEY = FieldFactory.init(builder, "selectedMoKey","SELECTED_MO_KEY").setNullAllowed(true).asBlob(Key.class);

    public static final DateField FROM_DATE = FieldFactory.init(builder, "fromDate","FROM_DATE").asDate();

    public static final DateField TO_DATE = FieldFactory.init(builder, "toDate","TO_DATE").asDate();

    /**
     * Returns a fresh ManagedObject on each call; for example frameMo(mode, key, from, to) sets
     * the four fields to those values, and nothing here compares fromDate with toDate.
     */
    public static ManagedObject frameMo(EntitySelectionMode entitySelectionMode, Key selectedMoKey, Date fromDate, Date toDate) {
        return ManagedObjectBuilder.init(INSTANCE)
                .set(ENTITY_SELECTION_MODE, entitySelectionMode)
                .set(SELECTED_MO_KEY, selectedMoKey)
                .set(FROM_DATE, fromDate)
                .set(TO_DATE, toDate)
                .getMo();
    }
}
