/*
 * Defines a typology of risk indicator categories, marked as typology and system, with an integer
 * ID key and an EXT_CODE string of up to 40 characters, and creates six fixed entries numbered 1
 * to 6. Java initializes statics in textual order, so the static block runs before the MO_ fields.
 * The key, the naming and code field, and the ID comparator are therefore set on the builder
 * before any MoTInternalTypology is built from it.
 */
package com.brabetor.tablemodel.restitution.risk.exante;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.Comparators;
import com.brabetor.core.mo.utils.MoComparableProviderImpl;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.typology.internaltypology.MoTInternalTypology;
import com.brabetor.metamodel.typology.internaltypology.MoTInternalTypologyStringifier;

/**
 * Typology TRiskExAnteIndicatorCategory
 */
public class TRiskExAnteIndicatorCategoryType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder(
            "TRiskExAnteIndicatorCategory").setNotInDatabase().setAsTypology().setAsSystem();

    public static final ObjectType INSTANCE = builder.getObjectType();
    /**
     * Explicitly non-nullable. ID is both the builder key and the field given to the
     * MoComparableProviderImpl that is registered as the comparator for INSTANCE.
     */
    public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();
    public static final StringField EXT_CODE = FieldFactory.init(builder, "extCode", "EXT_CODE").asString(40);

    /**
     * These are the private ids of the six categories. Other code reaches the categories only
     * through the MO_ constants, each of which pairs one of these ids with a string key.
     */
    private static final int WEIGHT_INDICATORS = 1;
    private static final int PERFORMANCES_INDICATORS = 2;
    private static final int ABSOLUTE_INDICATORS = 3;
    private static final int RELATIVE_INDICATORS = 4;
    private static final int VAR_INDICATORS = 5;
    private static final int ATTRIBUTION_INDICATORS = 6;

    static {

        builder.addKey(ID);
        // EXT_CODE serves as the naming field, rendered through MoTInternalTypologyStringifier,
        // and also as the code field.
        TypeStringifiers.setNamingField(builder, EXT_CODE, new MoTInternalTypologyStringifier());
        TypeStringifiers.setCodeField(builder, EXT_CODE);

        Comparators.registerComparator(INSTANCE, new MoComparableProviderImpl(ID));
    }

    /**
     * Each entry is created from the shared builder, its id and a key string. Adding a category
     * means adding an id constant and another MO_ field below the static block.
     */
    public static final MoTInternalTypology MO_WEIGHT_INDICATORS =
            new MoTInternalTypology(builder, WEIGHT_INDICATORS, "weight");
    public static final MoTInternalTypology MO_PERFORMANCES_INDICATORS =
            new MoTInternalTypology(builder, PERFORMANCES_INDICATORS, "performances");
    public static final MoTInternalTypology MO_ABSOLUTE_INDICATORS =
            new MoTInternalTypology(builder, ABSOLUTE_INDICATORS, "absoluteIndicators");
    public static final MoTInternalTypology MO_RELATIVE_INDICATORS =
            new MoTInternalTypology(builder, RELATIVE_INDICATORS, "relativeIndicators");
    public static final MoTInternalTypology MO_VAR_INDICATORS =
            new MoTInternalTypology(builder, VAR_INDICATORS, "vaRIndicators");
    public static final MoTInternalTypology MO_ATTRIBUTION_INDICATORS =
            new MoTInternalTypology(builder, ATTRIBUTION_INDICATORS, "attribution");

}
