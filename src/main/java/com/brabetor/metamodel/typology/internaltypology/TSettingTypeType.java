/*
 * Defines the TSettingType typology with three values, undefined (-1), config (1) and setting (2).
 * Their int ids are public, and the type's objects are ordered by a comparator built on ID.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.Comparators;
import com.brabetor.core.mo.utils.MoComparableProviderImpl;

public class TSettingTypeType {
    
    private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TSettingType", 40);
    
    public static final ObjectType INSTANCE = builder.getObjectType();
    public static final IntegerField ID = builder.getIdField();
    public static final StringField EXT_CODE = builder.getExtCodeField();
    public static final int UNDEFINED   = -1;
    public static final int CONFIG  = 1;
    public static final int SETTING = 2;

    static {
        // Runs first in the static block, so the comparator is registered before any of the three
        // values is built.
        Comparators.registerComparator(INSTANCE, new MoComparableProviderImpl(ID));
        // The values are not kept in fields, so only what their constructor does with the builder
        // it receives remains.
        new MoTInternalTypology(builder, UNDEFINED, "undefined");
        new MoTInternalTypology(builder, CONFIG, "config");
        new MoTInternalTypology(builder, SETTING, "setting");
    }

}
