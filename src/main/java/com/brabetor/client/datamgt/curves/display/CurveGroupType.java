/*
 * Defines an object type, marked as not stored in the database, that groups yield curves. It is
 * keyed by a non-null integer id and links to a currency and a yield-curve type. Instances are
 * turned into text through the stringifier of the linked yield-curve type, so a group displays as
 * its type.
 */
package com.brabetor.client.datamgt.curves.display;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.utils.stringifier.MoLinkStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TYieldCurveTypeType;

class CurveGroupType {


    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("CurveGroup").setNotInDatabase();

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();
    public static final LinkField CURRENCY_ID = FieldFactory.init(builder, "currencyId", "CURRENCY_ID").asLink(TCurrencyType.INSTANCE);
    public static final LinkField TYPE_ID = FieldFactory.init(builder, "typeID", "TYPE_ID").asLink(TYieldCurveTypeType.INSTANCE);

    static {
        builder.addKey(ID);
        // Wraps the yield-curve type's stringifier in a link stringifier that follows TYPE_ID.
        TypeStringifiers.registerStringifier(INSTANCE, new MoLinkStringifier(TYPE_ID, TypeStringifiers.getStringifier(TYieldCurveTypeType.INSTANCE)));
    }

}
