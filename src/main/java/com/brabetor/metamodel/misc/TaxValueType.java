/*
 * Describes the TAX_VALUE table of dated rates, with each row linked to a TTaxType entry. The key
 * combines the tax link and the rate date, so one tax has at most one rate per date, and no rows
 * are seeded here.
 */
package com.brabetor.metamodel.misc;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.typology.TTaxType;

public class TaxValueType
{

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TaxValue").setTableName("TAX_VALUE");
    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final LinkField TAX_ID = FieldFactory.init(builder, "id", "TAX_ID").asLink(TTaxType.INSTANCE);
    public static final DateField RATE_DATE = FieldFactory.init(builder, "rateDate", "RATE_DATE").setNullAllowed(false).asDate();
    /**
     * Stored as a double and formatted as a percentage.
     */
    public static final DoubleField RATE_VALUE = FieldFactory.init(builder, "rateValue", "RATE_VALUE").setNullAllowed(false).asDouble(DoubleFormat.PERCENT);

    static
    {
        builder.addKey(TAX_ID);
        builder.addKey(RATE_DATE);
        
        // Built after both keys are added, so the index covers the tax first and then the date.
        builder.createIndexFromPk();
    }

}
