/*
 * Declares the TIndexLevelMethodology typology through InternalTypologyTypeBuilder with rows
 * loaded (id 10) and calculated.from.rates (id 11), and exposes the second row as
 * MO_CALCULATED_FROM_RATES.
 */
package com.brabetor.metamodel.index;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.metamodel.typology.internaltypology.InternalTypologyTypeBuilder;
import com.brabetor.metamodel.typology.internaltypology.MoTInternalTypology;

public class TIndexLevelMethodologyType {

    private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TIndexLevelMethodology",40);

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = builder.getIdField();

    public static final StringField EXT_CODE = builder.getExtCodeField();

    public static final int LOADED = 10;
    public static final int CALCULATED_FROM_RATES = 11;

    static {

        new MoTInternalTypology(builder, LOADED, "loaded");
        // Only the calculated.from.rates row is kept in a field; the loaded row is registered with
        // the builder alone.
        MO_CALCULATED_FROM_RATES = new MoTInternalTypology(builder, CALCULATED_FROM_RATES, "calculated.from.rates");

    }

    /**
     * Assigned in the static block above; being final, it must keep no initializer here.
     */
    public static final MoTInternalTypology MO_CALCULATED_FROM_RATES;

}
