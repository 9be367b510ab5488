/*
 * Defines the system typology table T_FRAGMENTATION_RATIO, with an integer id as primary key and a
 * string value used both as naming field and as functional key. The first static block declares
 * the fields and registrations. The second static block, which Java runs afterwards in textual
 * order, creates the built-in row with id -1 and value "-" through the nested writable class. Each
 * instance of that class adds itself to the shared builder when constructed.
 */
package com.brabetor.metamodel.portfolio;

import com.brabetor.core.metamodel.FunctionalKeyUtils;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

/**
 * Fragmentation Ratio of Portfolio perimeter
 */
public class TFragmentationRatioType {

    /**
     * Display value; it serves as naming field and functional key, so each value identifies one
     * row.
     */
    public static final StringField FRAGMENTATION_RATIO_VALUE;
    /** Identifiant */
    public static final IntegerField FRAGMENTATION_RATIO_ID;

    /**
     * Marked as both typology and system type; INSTANCE is read from this builder, so it must be
     * declared before both static blocks.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TFragmentationRatio").setTableName("T_FRAGMENTATION_RATIO")
            .setAsTypology().setAsSystem();

    /** Type model interne "table" des "Fragmentation Ratio of Portfolio type". */
    public static final ObjectType INSTANCE = builder.getObjectType();

    static {
        // FieldSet initialization.
        FRAGMENTATION_RATIO_ID = FieldFactory.init(builder, "id", "FRAGMENTATION_RATIO_ID").setNullAllowed(false).asInteger();
        FRAGMENTATION_RATIO_VALUE = FieldFactory.init(builder, "fragmentationRatioValue", "FRAGMENTATION_RATIO_VALUE").asString();
        // Primary Key
        builder.addKey(FRAGMENTATION_RATIO_ID);
        builder.createIndexFromPk();

        // set naming field
        TypeStringifiers.setNamingField(builder, FRAGMENTATION_RATIO_VALUE);

        // register functionnal key
        FunctionalKeyUtils.registerFunctionalKey(INSTANCE, FRAGMENTATION_RATIO_VALUE);
    }

    static {
        // Depends on the fields from the first static block already being set; the object is not
        // stored anywhere because its constructor registers it with the builder.
        new MoTFragmentationRatioType(-1, "-");
    }

    static class MoTFragmentationRatioType extends WritableManagedObject {

        /**
         * Sets id and value on the new object, then hands it to the shared builder, so every
         * instance created becomes one of the type's predefined rows.
         */
        public MoTFragmentationRatioType(Integer fragmentationRatioId, String fragmentationRatioValue) {
            super(INSTANCE);
            set(FRAGMENTATION_RATIO_ID, fragmentationRatioId);
            set(FRAGMENTATION_RATIO_VALUE, fragmentationRatioValue);

            builder.add(this);
        }

    }
}
