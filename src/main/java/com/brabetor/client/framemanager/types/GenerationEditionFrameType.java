/*
 * Defines the "GenerationEditionFrame" object type carrying a Key, a ManagedObject under RIGHT_MO
 * and a GENERATION_NAME string. frameMo assembles the three into one frame object.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BlobField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.metamodel.metadescription.Screen;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;

import static com.brabetor.core.metamodel.builders.FieldFactory.init;
import static com.brabetor.core.mo.ManagedObjectBuilder.init;

@Screen
public class GenerationEditionFrameType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("GenerationEditionFrame").setNotInDatabase();
    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final BlobField<Key> KEY = init(builder, "key", "KEY").asBlob(Key.class);
    public static final BlobField<ManagedObject> RIGHT_MO = init(builder, "rightMo", "RIGHT_MO").asBlob(ManagedObject.class);
    /**
     * The only plain string field; like KEY and RIGHT_MO, it is declared without
     * setNullAllowed(true).
     */
    public static final StringField GENERATION_NAME = init(builder, "generationName", "GENERATION_NAME").asString();

    /**
     * The three parameter types differ, so the compiler rejects a swapped argument order, unlike
     * frame types whose parameters all share the ManagedObject type.
     */
    public static ManagedObject frameMo(Key key, ManagedObject rightMo, String generationName) {
        return init(INSTANCE)
                .set(KEY, key)
                .set(RIGHT_MO, rightMo)
                .set(GENERATION_NAME, generationName)
                .getMo();
    }

}
