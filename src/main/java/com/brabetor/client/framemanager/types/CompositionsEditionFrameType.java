/*
 * Defines the screen object type for editing compositions. It carries an optional portfolio
 * ManagedObject, a composition Key, two boolean flags and an OnApplyFunctor, all set by one
 * factory call. Only PTF_MO and ON_APPLY_FUNCTOR are declared nullable; COMPO_KEY and both boolean
 * fields are not.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BlobField;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.metadescription.Screen;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;

@Screen
public class CompositionsEditionFrameType {
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("CompositionsEditionFrame").setNotInDatabase();
    public static final ObjectType INSTANCE = builder.getObjectType();
    public static final BlobField<ManagedObject> PTF_MO = FieldFactory.init(builder, "ptfMo", "PTF_MO").setNullAllowed(true).asBlob(ManagedObject.class);
    /**
     * Declared without setNullAllowed(true), unlike PTF_MO above it.
     */
    public static final BlobField<Key> COMPO_KEY = FieldFactory.init(builder, "compoKey", "COMPO_KEY").asBlob(Key.class);
    public static final BooleanField IS_RIGHT_READ_ONLY = FieldFactory.init(builder, "isRightReadOnly", "IS_RIGHT_READ_ONLY").asBoolean();
    public static final BlobField<OnApplyFunctor> ON_APPLY_FUNCTOR = FieldFactory.init(builder, "onApplyFunctor", "ON_APPLY_FUNCTOR").setNullAllowed(true).asBlob(OnApplyFunctor.class);
    public static final BooleanField IS_COMPOSITE = FieldFactory.init(builder, "isComposite", "IS_COMPOSITE").asBoolean();

    /**
     * The two flags are primitive booleans, so this method can never pass null for
     * IS_RIGHT_READ_ONLY or IS_COMPOSITE; existingPtfMo and onApplyFunctor may be null. The
     * arguments are set in the order they appear.
     */
    public static ManagedObject frameMo(ManagedObject existingPtfMo, Key compoKey, boolean isRightReadOnly, OnApplyFunctor onApplyFunctor, boolean isComposite) {
        return ManagedObjectBuilder.init(CompositionsEditionFrameType.INSTANCE)
                .set(CompositionsEditionFrameType.PTF_MO, existingPtfMo)
                .set(CompositionsEditionFrameType.COMPO_KEY, compoKey)
                .set(CompositionsEditionFrameType.IS_RIGHT_READ_ONLY, isRightReadOnly)
                .set(CompositionsEditionFrameType.ON_APPLY_FUNCTOR, onApplyFunctor)
                .set(CompositionsEditionFrameType.IS_COMPOSITE, isComposite)
                .getMo();
    }
}
