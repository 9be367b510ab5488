/*
 * Stores on an object type, as additional data, the types it should come after, and reads that
 * array back through getDependOn.
 */
package com.brabetor.core.metamodel;

import com.brabetor.core.metamodel.utils.TypeKeyInfoGenerator;

public class AdditionalObjectTypeOrder {
    private static final KeyInfo<ObjectType[]> PK_NAME = TypeKeyInfoGenerator.createKey();

    public static void shouldBeAfter(final ObjectType objectType, final ObjectType... dependencies) {
        objectType.registerAdditionalData(PK_NAME, dependencies);
    }

    public static ObjectType[] getDependOn(final ObjectType objectType) {
        return objectType.getAdditionalData(PK_NAME);
    }
}
