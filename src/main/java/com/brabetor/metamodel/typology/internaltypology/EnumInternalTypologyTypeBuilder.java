/*
 * Typology type builder with a fixed 20-character code length, filled from an array of EnumMoType
 * values that each supply their own managed object through initMo.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.mo.ManagedObject;

public class EnumInternalTypologyTypeBuilder extends InternalTypologyTypeBuilder {

    public EnumInternalTypologyTypeBuilder(String targetClassName) {
        super(targetClassName, 20);
    }

    public void initialiseMos(EnumMoType[] values) {
        for (EnumMoType value : values) {
            add(value.initMo());
        }
    }

    public static interface EnumMoType {
        Integer getId();
        ManagedObject initMo();
    }

}
