/*
 * Declares an internal typology of audit entity categories with four fixed entries: funds,
 * benchmarks, composite and others, with ids 1 to 4. The builder supplies the id and external code
 * fields, and each constant is created against that same builder, so the constants must come after
 * it in static initialization order.
 */
package com.brabetor.metamodel.audit;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.metamodel.typology.internaltypology.InternalTypologyTypeBuilder;
import com.brabetor.metamodel.typology.internaltypology.MoTInternalTypology;

public class TAuditEntityCategoryTypeType {
    private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TAuditEntityCategoryType");

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = builder.getIdField();
    public static final StringField EXT_CODE = builder.getExtCodeField();

    /**
     * The raw ids are private; other code reaches entries through the MO_ constants.
     */
    private static final int FUNDS = 1;
    private static final int BENCHMARKS = 2;
    private static final int COMPOSITE = 3;
    private static final int OTHERS = 4;

    public static final MoTInternalTypology MO_FUNDS = new MoTInternalTypology(builder, FUNDS, "funds");
    public static final MoTInternalTypology MO_BENCHMARKS = new MoTInternalTypology(builder, BENCHMARKS, "benchmarks");
    public static final MoTInternalTypology MO_COMPOSITE = new MoTInternalTypology(builder, COMPOSITE, "composite");
    public static final MoTInternalTypology MO_OTHERS = new MoTInternalTypology(builder, OTHERS, "others");
}
