/*
 * Defines the metamodel type for table THIRD_PARTY_TYPOGEN, which ties a third party to a typogen
 * type and value over a date range. Each field is registered on one shared static builder in
 * declaration order. The static block then sets a composite key, builds an index from it, and
 * defers a two-column foreign key to post-initialisation.
 */
package com.brabetor.metamodel.thirdparty;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.misc.ThirdPartyType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenValueType;

public class ThirdPartyTypogenType {
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("ThirdPartyTypogenType")
            .setTableName("THIRD_PARTY_TYPOGEN");

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final LinkField THIRD_PARTY_ID = FieldFactory.init(builder, "thirdPartyId", "THIRD_PARTY_ID").setNullAllowed(false).asLink(ThirdPartyType.INSTANCE, "FK_THIRD_PARTY_TYPOGEN");

    /**
     * Unlike THIRD_PARTY_ID, this link is soft and gets no named foreign key here. Its tie to the
     * value table comes from the composite key built in the static block.
     */
    public static final LinkField TYPOGEN_TYPE_ID= FieldFactory.init(builder, "typogenTypeId", "TYPOGEN_TYPE_ID").setNullAllowed(false).asSoftLink(TTypogenTypeType.INSTANCE);

    public static final IntegerField TYPOGEN_VALUE_ID = FieldFactory.init(builder, "typogenValueId", "TYPOGEN_VALUE_ID").setNullAllowed(false).asInteger();

    public static final DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate", "BEGIN_DATE").setNullAllowed(false).asDate();

    /**
     * END_DATE is the only nullable field; every other column must hold a value.
     */
    public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").setNullAllowed(true).asDate();


    static {
        // Key order is third party, typogen type, begin date. The same party and type may
        // therefore appear once per begin date.
        builder.addKey(THIRD_PARTY_ID)
                .addKey(TYPOGEN_TYPE_ID)
                .addKey(BEGIN_DATE);

        builder.createIndexFromPk();

        // The two pairs make one foreign key, so a value id must exist together with the same type
        // id in TTypogenValueType. It is passed as a lambda so postInit runs it later, not during
        // this class's static initialisation.
        builder.postInit(() -> builder.createForeignKey("FK_T_PARTY_T_PARTY_T_TYPOGEN")
                    .add(TYPOGEN_VALUE_ID, TTypogenValueType.ID)
                    .add(TYPOGEN_TYPE_ID, TTypogenValueType.TYPOGEN_TYPE_ID));


    }

}
