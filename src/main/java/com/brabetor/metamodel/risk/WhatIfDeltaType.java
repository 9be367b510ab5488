/*
 * Declares the object type for what-if delta records stored in table WHAT_IF_DELTA_TYPE, with ID
 * as its only key and NAME as its naming field. A record is dated, belongs to a portfolio, and may
 * point to an instrument, to a user-defined group and to a parent delta of the same type. The
 * group and instrument codes are also held as plain strings. It carries a quantity and price,
 * flags for cash, external and benchmark-only entries, an exchange rate, values and NAV
 * percentages before and after the change, and the user and modification date.
 */
package com.brabetor.metamodel.risk;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.tech.TechUserType;

public class WhatIfDeltaType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("WhatIfDelta").setTableName("WHAT_IF_DELTA_TYPE");
    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();
    /**
     * Self link: INSTANCE is assigned on the line above, so the field can target this same type,
     * and the field is nullable.
     */
    public static final LinkField PARENT_ID = FieldFactory.init(builder, "parentId", "PARENT_ID").setNullAllowed(true).asLink(INSTANCE);

    public static final LinkField PTF_ID = FieldFactory.init(builder, "portfolioId", "PTF_ID").asLink(PortfolioType.INSTANCE);

    public static final DateField DATE = FieldFactory.init(builder, "date", "DATE").setNullAllowed(false).asDate();
    public static final LinkField INSTR_ID = FieldFactory.init(builder, "instrId", "INSTR_ID").setNullAllowed(true).asLink(InstrumentType.INSTANCE);
    public static final StringField NAME = FieldFactory.init(builder, "name", "NAME").setNullAllowed(true).asString(255);
    public static final LinkField GROUP_ID = FieldFactory.init(builder, "groupId", "GROUP_ID").asLink(UdGroupType.INSTANCE);
    /**
     * Codes stored beside the GROUP_ID and INSTR_ID links, declared with asString() and no
     * explicit length.
     */
    public static final StringField GROUP_CODE = FieldFactory.init(builder, "groupCode", "GROUP_CODE").asString();
    public static final StringField INSTR_CODE = FieldFactory.init(builder, "instrCode", "INSTR_CODE").asString();
    public static final DoubleField QUANTITY = FieldFactory.init(builder, "quantity", "QUANTITY").asDouble();
    public static final DoubleField PRICE = FieldFactory.init(builder, "price", "PRICE").asDouble();
    public static final BooleanField COMPUTED_PRICE = FieldFactory.init(builder, "computedPrice", "COMPUTED_PRICE").asBoolean();

    public static final BooleanField IS_CASH = FieldFactory.init(builder, "isCash", "IS_CASH").asBoolean();
    public static final BooleanField IS_EXTERNAL = FieldFactory.init(builder, "isExternal", "IS_EXTERNAL").asBoolean();
    public static final BooleanField IS_BENCHMARK_ONLY = FieldFactory.init(builder, "isBenchmarkOnly", "IS_BENCHMARK_ONLY").asBoolean();

    /**
     * Formats differ by column: the exchange rate and initial value use plain SIMPLE, the two
     * current values SIMPLE with 2-digit precision, and the NAV and benchmark columns PERCENT.
     */
    public static final DoubleField EXCHANGE_RATE = FieldFactory.init(builder, "exchangeRate", "EXCHANGE_RATE").asDouble(DoubleFormat.SIMPLE);

    public static final DoubleField VALUE_IN_INSTR_CUR = FieldFactory.init(builder, "valuInInstrCur", "VALUE_IN_INSTR_CUR").asDouble(
            DoubleFormat.SIMPLE.precision(2));
    public static final DoubleField VALUE_IN_PORTF_CUR = FieldFactory.init(builder, "valuInPortfCur", "VALUE_IN_PORTF_CUR").asDouble(
            DoubleFormat.SIMPLE.precision(2));
    public static final DoubleField NEW_NAV_PERCENT = FieldFactory.init(builder, "newNavPercent", "NEW_NAV_PERCENT").asDouble(DoubleFormat.PERCENT);

    public static final DoubleField INITIAL_VALUE_IN_PORTF_CUR = FieldFactory.init(builder, "initialValuInPortfCur", "INITIAL_VALUE_IN_PORTF_CUR")
            .asDouble(DoubleFormat.SIMPLE);
    public static final DoubleField INITIAL_NAV_PERCENT = FieldFactory.init(builder, "initialNavPercent", "INITIAL_NAV_PERCENT").asDouble(
            DoubleFormat.PERCENT);

    public static final DoubleField NAV_FINAL_DELTA = FieldFactory.init(builder, "navFinalDelta", "NAV_FINAL_DELTA").asDouble(DoubleFormat.PERCENT);

    public static final DoubleField PERCENT_IN_BENCHMARK = FieldFactory.init(builder, "percentInBenchmark", "PERCENT_IN_BENCHMARK").asDouble(
            DoubleFormat.PERCENT);

    public static final LinkField USER_ID = FieldFactory.init(builder, "userId", "USER_ID").asLink(TechUserType.INSTANCE);
    /**
     * Excluded from auditing, like the modification date in AtrskScenarioType.
     */
    public static final DateField MODIF_DATE = FieldFactory.init(builder, "modifDate", "REC_MODIF_DATE").setAuditable(false).asModificationDate();

    static {
        builder.addKey(ID);
        // NAME is the naming field but is nullable, so a record may have no name to show.
        TypeStringifiers.setNamingField(builder, NAME);
    }
}
