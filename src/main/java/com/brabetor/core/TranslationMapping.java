/*
 * Links a mapped object type to a source type by storing the source as additional data on the
 * mapped type under a private key. A field of the mapped type can then be resolved to the field of
 * the same name on its source type.
 */
package com.brabetor.core;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.KeyInfo;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.utils.TypeKeyInfoGenerator;

public class TranslationMapping {

    private static final KeyInfo<ObjectType> ID = TypeKeyInfoGenerator.createKey();

    public static void registerTranslationMapping(ObjectType mappedType, ObjectType sourceType) {
        mappedType.registerAdditionalData(ID, sourceType);
    }

    public static ObjectType getTranslationType(ObjectType mappedType) {
        return mappedType.getAdditionalData(ID);
    }

    public static Field getTranslationField(Field mappedTypeField) {
        ObjectType sourceType = getTranslationType(mappedTypeField.getObjectType());
        if (sourceType != null && sourceType.hasField(mappedTypeField.getName())) {
            return sourceType.getField(mappedTypeField.getName());
        }
        // Null when no source type is registered for the field's type, or when the source type has
        // no field of that name.
        return null;
    }
}
