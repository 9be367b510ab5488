/*
 * Declares the persisted object type for typology groups, mapped to TYPOLOGY_GROUP. Its key of
 * group, typology description and typology id allows one row per such triple, with three integer
 * flags defaulting to 0. The static block runs after the field initializers above it. It sets the
 * key, builds an index from it and registers the group stringifier, so records of this type are
 * shown by the typology they reference.
 */
package com.brabetor.metamodel.segmentation.typology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.segmentation.UdGroupType;

public class TypologyGroupType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TypologyGroup")
            .setTableName("TYPOLOGY_GROUP");

    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * Link to the user-defined group that owns the row; it is the first key column.
     */
    public static final LinkField GROUP_ID
            = FieldFactory.init(builder, "groupId", "USER_DEFINED_GROUP_ID")
            .asLink(UdGroupType.INSTANCE);

    public static final LinkField TYPOLOGY_DESCR_ID = FieldFactory.init(builder, "typologyDescrId", "TYPOLOGY_DESCR_ID")
            .setDefaultValue(null)
            .asLink(TypologyDescriptionType.INSTANCE);

    /**
     * Declared non-null. The stringifier combines it with the description id to build the key of
     * the referenced typology record.
     */
    public static final IntegerField TYPOLOGY_ID = FieldFactory.init(builder, "typologyId", "TYPOLOGY_ID")
            .setNullAllowed(false)
            .asInteger();

    /**
     * Integer flag defaulting to 0, like the two flags below it; none of them is part of the key.
     */
    public static final IntegerField BENCHMARK_ENABLED
            = FieldFactory.init(builder, "benchmakeEnabled", "BENCHMARK_ENABLED")
            .setDefaultValue(0)
            .asInteger();

    public static final IntegerField PORTFOLIO_ENABLED
            = FieldFactory.init(builder, "portfolioEnabled", "PORTFOLIO_ENABLED")
            .setDefaultValue(0)
            .asInteger();
    public static final IntegerField OUTSOURCED_FUA_ENABLED
            = FieldFactory.init(builder, "outsourcedFuaEnabled", "OUTSOURCED_FUA_ENABLED")
            .setDefaultValue(0)
            .asInteger();

    static {
        // These three columns identify each row. The index is created from the key only after all
        // three are added.
        builder.addKey(GROUP_ID);
        builder.addKey(TYPOLOGY_DESCR_ID);
        builder.addKey(TYPOLOGY_ID);

        builder.createIndexFromPk();

        // Uses the same stringifier class as the time-line type, passing this type's own field
        // constants.
        TypeStringifiers.registerStringifier(INSTANCE,
                new TypologyGroupStringifier(TYPOLOGY_DESCR_ID, TYPOLOGY_ID));
    }
}
