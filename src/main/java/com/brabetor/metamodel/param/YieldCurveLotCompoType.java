/*
 * Defines YieldCurveLotCompo, table YIELD_CURVE_LOT_COMPO, a link table joining a YieldCurveLot to
 * a YieldCurveType entry. Its key is made of both links, so each curve can appear once per lot.
 */
package com.brabetor.metamodel.param;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.functions.rate.YieldCurveType;

public class YieldCurveLotCompoType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("YieldCurveLotCompo").setAsCompoLot()
            .setTableName("YIELD_CURVE_LOT_COMPO");

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final LinkField YIELD_CURVE_LOT_ID = FieldFactory.init(builder, "yieldCurveLotId", "YIELD_CURVE_LOT_ID")
            .asLink(YieldCurveLotType.INSTANCE);

    public static final LinkField YIELD_CURVE_ID = FieldFactory.init(builder, "yieldCurveId", "YIELD_CURVE_ID")
            .asLink(YieldCurveType.INSTANCE);

    static {
        // Both key parts must be added before createIndexFromPk runs.
        builder.addKey(YIELD_CURVE_LOT_ID);
        builder.addKey(YIELD_CURVE_ID);
        builder.createIndexFromPk();
    }
}
