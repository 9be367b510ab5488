/*
 * Defines an object type marked as not stored in the database that links a curve group to a yield
 * curve and carries a selected flag, a display name, a management mode and a zero-coupon flag.
 * Group and curve ids together form the key, and NAME is the field used to name an instance.
 */
package com.brabetor.client.datamgt.curves.display;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.functions.rate.YieldCurveType;

class CurveAssocType {


    /**
     * Declared before the fields because static initializers run in textual order and each field
     * registers on this builder.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("CurveAssoc").setNotInDatabase();

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final LinkField GROUP_ID = FieldFactory.init(builder, "groupId", "GROUP_ID").asLink(CurveGroupType.INSTANCE);
    public static final LinkField CURVE_ID = FieldFactory.init(builder, "curveId", "CURVE_ID").asLink(YieldCurveType.INSTANCE);
    public static final BooleanField SELECTED = FieldFactory.init(builder, "selected", "SELECTED").asBoolean();
    public static StringField NAME = FieldFactory.init(builder, "name", "NAME").asString();
    public static final IntegerField MANAGEMENT_MODE = FieldFactory.init(builder, "manageModeId", "YC_MANAG_MODE_ID").asInteger();

    /**
     * Defaults to false and rejects null, so every association has a definite zero-coupon setting.
     */
    public static final BooleanField COMPUTE_ZERO_COUPON = FieldFactory.init(builder, "computeZeroCoupon", "ZC_CALCULATION")
            .setDefaultValue(false)
            .setNullAllowed(false)
            .asBoolean();


    static {
        // The key is composite, with the group id first and the curve id second.
        builder.addKey(GROUP_ID);
        builder.addKey(CURVE_ID);
        TypeStringifiers.setNamingField(builder, NAME);
    }

}
