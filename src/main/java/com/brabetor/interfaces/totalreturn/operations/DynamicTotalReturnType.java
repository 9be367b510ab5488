/*
 * Describes, through the metamodel builder, an object type named DynamicTotalReturn that is kept
 * out of the database. It holds a portfolio share link, a currency soft link, a date range, a
 * benchmark id and name, and five percentage return figures. Static initializers run top to
 * bottom: the builder is created first, then INSTANCE is taken from it, then each field constant
 * registers itself through FieldFactory. The last static block declares the key as share, begin
 * date and benchmark id. ExternalReturnCalculationOpeContext uses INSTANCE to decode its operation
 * result.
 */
package com.brabetor.interfaces.totalreturn.operations;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.typology.TCurrencyType;

public class DynamicTotalReturnType {

    /**
     * Shared by every field initializer below, so it must be assigned before any of them run,
     * which the static block directly after guarantees.
     */
    private static final ObjectTypeBuilder builder;

    static {
        builder = new ObjectTypeBuilder("DynamicTotalReturn").setNotInDatabase();
    }

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final LinkField PORTF_SHARE_ID = FieldFactory
        .init(builder, "portfShareId", "PORTF_SHARE_ID")
        .asLink(PortfolioShareClassType.INSTANCE);

    public static final LinkField CURRENCY_ID = FieldFactory
        .init(builder, "currencyId", "CURRENCY_ID")
        .asSoftLink(TCurrencyType.INSTANCE);

    /**
     * Begin date may not be null because it is part of the key; the end date below may be left
     * empty.
     */
    public static final DateField BEGIN_DATE = FieldFactory
        .init(builder, "beginDate", "BEGIN_DATE")
        .setNullAllowed(false)
        .asDate();

    public static final DateField END_DATE = FieldFactory
        .init(builder, "endDate", "END_DATE")
        .asDate();

    /**
     * Also part of the key, so it is non-null with a default of -1; a row given no benchmark still
     * has a complete key.
     */
    public static final IntegerField BENCH_ID = FieldFactory
        .init(builder, "benchId", "BENCH_ID")
        .setNullAllowed(false)
        .setDefaultValue(-1)
        .asInteger();

    public static final StringField BENCH_NAME = FieldFactory
        .init(builder, "benchName", "BENCH_NAME")
        .asString(255);

    public static final DoubleField PTF_NET_RETURN = FieldFactory
        .init(builder, "ptfNetReturn", "PTF_NET_RETURN")
        .asDouble(DoubleFormat.PERCENT);

    public static final DoubleField PTF_GROSS_RETURN = FieldFactory
        .init(builder, "ptfGrossReturn", "PTF_GROSS_RETURN")
        .asDouble(DoubleFormat.PERCENT);

    public static final DoubleField BMK_RETURN = FieldFactory
        .init(builder, "bmkReturn", "BMK_RETURN")
        .asDouble(DoubleFormat.PERCENT);

    public static final DoubleField MANAGEMENT_FEES = FieldFactory
        .init(builder, "mgmtFees", "MANAGEMENT_FEES")
        .asDouble(DoubleFormat.PERCENT);

    public static final DoubleField EXCESS_RETURN = FieldFactory
        .init(builder, "excessReturn", "EXCESS_RETURN")
        .asDouble(DoubleFormat.PERCENT);

    static {
        // Keys are added after all field constants are assigned; placed before those declarations,
        // these references would still be null.
        builder.addKey(PORTF_SHARE_ID);
        builder.addKey(BEGIN_DATE);
        builder.addKey(BENCH_ID);
    }
}
