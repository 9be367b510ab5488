/*
 * Declares the persisted object type for dated typology group rows, mapped to
 * TYPOLOGY_GROUP_TIME_LINE. Its fields match the plain group type's identifying fields, plus a
 * begin date in the key and an end date outside it. So one group, description and typology can
 * hold several rows told apart by start date. The static block runs after the field initializers
 * above it: it sets the four key columns, builds an index from the key and registers the group
 * stringifier for this type.
 */
package com.brabetor.metamodel.segmentation.typology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.segmentation.UdGroupType;

public class TypologyGroupTimeLineType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TypologyGroupTimeLine")
            .setTableName("TYPOLOGY_GROUP_TIME_LINE");

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final LinkField GROUP_ID
            = FieldFactory.init(builder, "groupId", "USER_DEFINED_GROUP_ID")
            .asLink(UdGroupType.INSTANCE);

    /**
     * Key column linking to a typology description, declared with a null default.
     */
    public static final LinkField TYPOLOGY_DESCR_ID = FieldFactory.init(builder, "typologyDescrId", "TYPOLOGY_DESCR_ID")
            .setDefaultValue(null)
            .asLink(TypologyDescriptionType.INSTANCE);

    public static final IntegerField TYPOLOGY_ID = FieldFactory.init(builder, "typologyId", "TYPOLOGY_ID")
            .setNullAllowed(false)
            .asInteger();

    /**
     * Part of the key and declared non-null, so every row needs a start date.
     */
    public static final DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate", "BEGIN_DATE")
            .setNullAllowed(false)
            .asDate();
    /**
     * Not part of the key, and no null restriction is set on it here.
     */
    public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE")
            .asDate();

    static {
        // Key order is group, description, typology, then begin date. createIndexFromPk is called
        // only after all four are added.
        builder.addKey(GROUP_ID);
        builder.addKey(TYPOLOGY_DESCR_ID);
        builder.addKey(TYPOLOGY_ID);
        builder.addKey(BEGIN_DATE);

        builder.createIndexFromPk();

        // Records of this type are formatted through the typology they reference, using this
        // type's own description and typology id fields.
        TypeStringifiers.registerStringifier(INSTANCE,
                new TypologyGroupStringifier(TYPOLOGY_DESCR_ID, TYPOLOGY_ID));
    }
}
