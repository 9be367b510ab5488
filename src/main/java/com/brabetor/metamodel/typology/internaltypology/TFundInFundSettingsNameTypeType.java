/*
 * Defines the fund-in-fund settings name typology: a builder supplies the type and its ID and
 * EXT_CODE fields, a static block registers an ID-based comparator for the type, and two rows,
 * static and dynamic, are built and exposed as MO_ fields.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.Comparators;
import com.brabetor.core.mo.utils.MoComparableProviderImpl;

public class TFundInFundSettingsNameTypeType {

    private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TFundInFundSettingsNameType", 40);
    public static final ObjectType INSTANCE = builder.getObjectType();
    public static final IntegerField ID = builder.getIdField();
    public static final StringField EXT_CODE = builder.getExtCodeField();

    static {
        // This block runs after INSTANCE and ID are assigned, because it comes later in the file.
        Comparators.registerComparator(INSTANCE, new MoComparableProviderImpl(ID));
    }

    /**
     * Ids start at 1 here, not at 0 as in the other typologies in this package.
     */
    private static final int STATIC = 1;
    private static final int DYNAMIC = 2;

    public static final MoTInternalTypology MO_STATIC = new MoTInternalTypology(builder, STATIC, "static");
    public static final MoTInternalTypology MO_DYNAMIC = new MoTInternalTypology(builder, DYNAMIC,"dynamic");

}
