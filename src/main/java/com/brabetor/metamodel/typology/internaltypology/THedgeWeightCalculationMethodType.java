/*
 * Builds the THedgeWeightCalculationMethod typology with ObjectTypeBuilder and two constants,
 * constant at id 0 and drift at id 1.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

public class THedgeWeightCalculationMethodType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("THedgeWeightCalculationMethod").setNotInDatabase()
            .setAsTypology().setAsSystem();
    public static final ObjectType INSTANCE = builder.getObjectType();
    public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();
    public static final StringField EXT_CODE = FieldFactory.init(builder, "extCode", "EXT_CODE").asString(20);

    public static final int CONSTANT = 0;
    public static final int DRIFT = 1;

    static {
        builder.addKey((Field) ID);
        TypeStringifiers.setCodeField(builder, EXT_CODE);
        TypeStringifiers.setNamingField(builder, EXT_CODE, new MoTInternalTypologyStringifier());
    }

    public static final MoTInternalTypology MO_CONSTANT = new MoTInternalTypology(builder, CONSTANT, "constant");
    public static final MoTInternalTypology MO_DRIFT = new MoTInternalTypology(builder, DRIFT, "drift");
}
