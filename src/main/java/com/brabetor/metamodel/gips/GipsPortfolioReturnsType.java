/*
 * Describes the GIPS_PORTFOLIO_RETURNS table as a metamodel object type, one row per portfolio and
 * period, holding net, gross and benchmark returns and market values. Each static field is
 * registered on the shared builder through a FieldFactory.init chain, and INSTANCE is the object
 * type that builder produces. Java runs static initializers in textual order, so the static block
 * at the end runs after every field exists. That block declares the primary key and indexes,
 * attaches the default audit info and sets how currency links are rendered as text.
 */
package com.brabetor.metamodel.gips;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.metamodel.metadescription.DocCategory;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.MoLinkStringifier;
import com.brabetor.core.sql.audit.AuditInfo;
import com.brabetor.metamodel.audit.AuditType;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TSourceHoldingType;
import com.brabetor.metamodel.typology.utils.CurrencyStringifier;

/**
 * Entity to store Portfolio Returns based on GIPS calculations.
 */
public class GipsPortfolioReturnsType {

    /**
     * Shared by the three performance fields, which pass this percent format with precision 4 to
     * asDouble together with the precision-12 one below.
     */
    private static final DoubleFormat TWO_DECIMALS = DoubleFormat.PERCENT.precision(4);
    private static final DoubleFormat TEN_DECIMALS = DoubleFormat.PERCENT.precision(12);
    /**
     * Plain format with precision 0, used by all four market-value fields.
     */
    private static final DoubleFormat NO_DECIMALS = DoubleFormat.SIMPLE.precision(0);

    /**
     * Every FieldFactory.init call below passes this builder, together with an attribute name and
     * a column name such as IS_PTF_LOADED for isPtfNetReturnLoaded.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("GipsPortfolioReturns")
            .setTableName("GIPS_PORTFOLIO_RETURNS")
            .asDocumentable(DocCategory.RESULTS);
    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * Required integer that the static block makes the primary key.
     */
    public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();
    public static final DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate", "BEGIN_DATE")
            .setNullAllowed(false).asDate();
    public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").setNullAllowed(false)
            .asDate();
    /**
     * The theoretical dates are required, and with PORTF_ID they form both technical indexes.
     */
    public static final DateField THEORICAL_BEGIN_DATE = FieldFactory.init(builder, "theoricalBeginDate",
            "THEORICAL_BEGIN_DATE").setNullAllowed(false).asDate();
    public static final DateField THEORICAL_END_DATE = FieldFactory.init(builder, "theoricalEndDate",
            "THEORICAL_END_DATE").setNullAllowed(false).asDate();
    public static final LinkField PORTF_ID = FieldFactory.init(builder, "portfId", "PORTF_ID").setNullAllowed(false)
            .asLink(PortfolioType.INSTANCE);
    public static final LinkField CURRENCY_ID = FieldFactory.init(builder, "currencyId", "CURRENCY_ID")
            .setNullAllowed(false).asLink(TCurrencyType.INSTANCE);
    /**
     * Each of the three load flags defaults to FALSE, and none of them calls
     * setNullAllowed(false).
     */
    public static final BooleanField IS_PTF_NET_RETURN_LOADED = FieldFactory.init(builder, "isPtfNetReturnLoaded",
            "IS_PTF_LOADED").setDefaultValue(Boolean.FALSE).asBoolean();
    public static final BooleanField IS_PTF_GROSS_RETURN_LOADED = FieldFactory.init(builder,
            "isPtfGrossReturnLoaded", "IS_PTF_GROSS_LOADED").setDefaultValue(Boolean.FALSE).asBoolean();
    public static final BooleanField IS_BMK_LOADED = FieldFactory.init(builder, "isBmkLoaded", "IS_BMK_LOADED")
            .setDefaultValue(Boolean.FALSE).asBoolean();
    /**
     * The only link declared both nullable and with a default value, which is the frequency id -3.
     */
    public static final LinkField FREQUENCY_ID = FieldFactory.init(builder, "frequencyId", "FREQUENCY_ID")
            .setNullAllowed(true).setDefaultValue(-3).asLink(TFrequencyType.INSTANCE);
    /**
     * None of the performance or market-value fields calls setNullAllowed or sets a default.
     */
    public static final DoubleField PORTF_PERF_NET = FieldFactory.init(builder, "portfPerfNet", "PORTF_PERF_NET")
            .asDouble(TWO_DECIMALS, TEN_DECIMALS);
    public static final DoubleField PORTF_PERF_GROSS = FieldFactory.init(builder, "portfPerfGross", "PORTF_PERF_GROSS")
            .asDouble(TWO_DECIMALS, TEN_DECIMALS);
    public static final DoubleField BMK_PERF = FieldFactory.init(builder, "bmkPerf", "BMK_PERF")
            .asDouble(TWO_DECIMALS, TEN_DECIMALS);
    public static final DoubleField BEGIN_MARKET_VALUE = FieldFactory
            .init(builder, "beginMarketValue", "BEGIN_MARKET_VALUE").asDouble(NO_DECIMALS);
    public static final DoubleField END_MARKET_VALUE = FieldFactory
            .init(builder, "endMarketValue", "END_MARKET_VALUE").asDouble(NO_DECIMALS);
    public static final DoubleField BEGIN_MARKET_VALUE_TOTAL = FieldFactory.init(builder, "beginMarketValueTotal",
            "BEGIN_MARKET_VALUE_TOTAL").asDouble(NO_DECIMALS);
    public static final DoubleField END_MARKET_VALUE_TOTAL = FieldFactory.init(builder, "endMarketValueTotal",
            "END_MARKET_VALUE_TOTAL").asDouble(NO_DECIMALS);
    public static final LinkField USER_ID = FieldFactory.init(builder, "userId", "USER_ID").setNullAllowed(true)
            .asLink(TechUserType.INSTANCE);
    /**
     * Unlike the four period dates, this one is built with asDateTime.
     */
    public static final DateField RUNNING_DATE = FieldFactory.init(builder, "runningDate", "RUNNING_DATE")
            .asDateTime();
    /**
     * Required flag, default FALSE, that leads the functional index with IMPACT_ID, so rows can be
     * looked up by flag and impact.
     */
    public static final BooleanField TO_BE_RECALCULATED = FieldFactory
            .init(builder, "toBeRecalculated", "TO_BE_RECALCULATED").setNullAllowed(false)
            .setDefaultValue(Boolean.FALSE).asBoolean();
    public static final LongField IMPACT_ID = FieldFactory.init(builder, "impactId", "IMPACT_ID").setNullAllowed(true)
            .asLong();
    /**
     * The only link here built with asSoftLink instead of asLink; it is required, defaults to 1,
     * and is the second column of IDX_GIPS_PORTFOLIO_RETURN.
     */
    public static final LinkField RETURN_TYPE_ID = FieldFactory.init(builder, "returnType", "RETURN_TYPE_ID")
            .setDefaultValue(1).setNullAllowed(false)
            .asSoftLink(TCompositeFirmTypeType.INSTANCE);
    public static final LinkField SHARE_ID = FieldFactory.init(builder, "shareId", "SHARE_ID").setNullAllowed(true)
            .asLink(PortfolioShareClassType.INSTANCE);
    public static final LinkField SOURCE_ID = FieldFactory.init(builder, "sourceId", "SOURCE_ID").setNullAllowed(true)
            .asLink(TSourceHoldingType.INSTANCE);
    public static final LinkField BENCH_ID = FieldFactory.init(builder, "benchId", "BENCH_ID").setNullAllowed(true)
            .asLink(BenchmarkType.INSTANCE);

    static {
        // The key is added before createIndexFromPk so that an index can be derived from it.
        builder.addKey(ID);
        builder.createIndexFromPk();
        //technical indexes
        builder.createIndex("IDX_GIPS_PORTFOLIO_RETURN").add(PORTF_ID).add(RETURN_TYPE_ID).add(THEORICAL_END_DATE);
        // Column order portfolio, theoretical begin, theoretical end lets one portfolio's rows be
        // searched by date range.
        builder.createIndex("IDX_GIPS_PTF_RETURN_SCR").add(PORTF_ID).add(THEORICAL_BEGIN_DATE).add(THEORICAL_END_DATE);
        // functional indexes
        builder.createIndex("IDX2_GIPS_PORTFOLIO_RETURN").add(TO_BE_RECALCULATED).add(IMPACT_ID);
        // Registers AuditType's default audit info under AuditInfo.ID.
        INSTANCE.registerAdditionalData(AuditInfo.ID, new AuditType.DefaultAuditInfo());
        // Currency links are turned into text by a MoLinkStringifier that wraps
        // CurrencyStringifier.
        FieldStringifiers.registerStringifier(CURRENCY_ID, new MoLinkStringifier(CURRENCY_ID, new CurrencyStringifier()));
    }

}
