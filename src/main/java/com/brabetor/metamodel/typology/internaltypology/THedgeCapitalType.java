/*
 * Builds the THedgeCapital typology directly with ObjectTypeBuilder, marked as not in the
 * database, as a typology and as a system type. A static block then sets its key, naming and code
 * field, stringifier and comparator before its constants are created.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.Comparators;
import com.brabetor.core.mo.utils.MoComparableProviderImpl;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

public class THedgeCapitalType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("THedgeCapital").setNotInDatabase().setAsTypology()
            .setAsSystem();
    public static final ObjectType INSTANCE = builder.getObjectType();
    /**
     * The id maps to column HEDGE_CAPITAL_ID and may not be null. It is added as the type's key
     * and is the field the comparator orders by.
     */
    public static final IntegerField ID = FieldFactory.init(builder, "id", "HEDGE_CAPITAL_ID").setNullAllowed(false).asInteger();
    public static final StringField EXT_CODE = FieldFactory.init(builder, "extCode", "EXT_CODE").asString(40);

    /**
     * EXPECTED_CAPITAL is public only as a raw id, because its MoTInternalTypology instance is
     * never kept in a field.
     */
    public static final int EXPECTED_CAPITAL = 1;
    public static final int INITIAL_CAPITAL = 2;

    static {
        builder.addKey((Field) ID);
        TypeStringifiers.setNamingField(builder, EXT_CODE);
        TypeStringifiers.setCodeField(builder, EXT_CODE);
        TypeStringifiers.registerStringifier(INSTANCE, new MoTInternalTypologyStringifier());
        Comparators.registerComparator(INSTANCE, new MoComparableProviderImpl((Field) ID));
    }

    public static final MoTInternalTypology MO_INITIAL_CAPITAL = new MoTInternalTypology(builder, INITIAL_CAPITAL,
            "initialCapital");

    static {
        // registered with the builder, but not exposed as a constant
        new MoTInternalTypology(builder, EXPECTED_CAPITAL, "expectedCapital");
    }
}
