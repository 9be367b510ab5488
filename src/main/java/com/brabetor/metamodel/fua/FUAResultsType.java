/*
 * Defines the metamodel type "FUAResults", which is flagged as not stored in the database, and
 * gives each of its fields a column name and a value kind. Every field is created through one
 * shared builder, and Java runs these static initializers in textual order. So the builder and all
 * fields exist before the static block runs. That block marks the key and registers how objects
 * and fields are shown as text. It then registers the table columns with their tags, hides some
 * columns, adds two computed columns, and hands the builder a completion callback.
 */
package com.brabetor.metamodel.fua;

import static com.brabetor.core.metamodel.builders.DoubleFormat.PERCENT;
import static com.brabetor.core.metamodel.builders.FieldFactory.init;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.SimpleStringifier;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.core.mo.utils.Tag;
import com.brabetor.core.mo.utils.operators.Ops;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.MoLinkStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.BrabetorMoDescriptionHandler;
import com.brabetor.metamodel.EntityStringifierUtils;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TSourceHoldingType;
import com.brabetor.metamodel.typology.utils.CurrencyIsoCodeStringifier;

public class FUAResultsType {
    /**
     * Must stay the first static field: every later initializer passes it to init, and a builder
     * declared further down would still be null when those initializers run.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("FUAResults").setNotInDatabase();
    /**
     * Taken from the builder before any field is declared; the static block then uses it as the
     * type for the object stringifier and the table model.
     */
    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * Declared non-null here and made the type's key at the start of the static block.
     */
    public static final IntegerField ID = init(builder, "id", "ID").setNullAllowed(false).asInteger();

    /**
     * Non-null with a default of -1. It is paired with ENTITY_TYPE_ID, and the stringifier
     * registered for this field reads both.
     */
    public static final IntegerField ENTITY_ID = init(builder, "entityId", "ENTITY_ID").setDefaultValue(-1).setNullAllowed(false).asInteger();
    /**
     * No setNullAllowed call is made, so nullability is left at the factory's default; the same
     * holds for PERIOD_ID, FREQUENCY_ID and CURRENCY_ID.
     */
    public static final LinkField ENTITY_TYPE_ID = init(builder,"entityTypeId", "ENTITY_TYPE_ID").asLink(TEntityTypeType.INSTANCE);
    public static final LinkField SOURCE_HOLDING_ID = init(builder,"sourceHoldingId", "SOURCE_HOLDING_ID").setNullAllowed(true).asLink(TSourceHoldingType.INSTANCE);
    /**
     * Optional pair with REFERENCE_TYPE_ID: the reference stringifier registered below reads this
     * id together with that type link.
     */
    public static final IntegerField REFERENCE_ID = init(builder,"referenceId", "REFERENCE_ID").setNullAllowed(true).asInteger();
    public static final LinkField REFERENCE_TYPE_ID = init(builder,"referenceTypeId", "REFERENCE_TYPE_ID").setNullAllowed(true).asLink(TEntityTypeType.INSTANCE);
    /**
     * The three dates are all declared non-null, unlike most links in this type.
     */
    public static final DateField BEGIN_DATE = init(builder,"beginDate", "BEGIN_DATE").setNullAllowed(false).asDate();
    public static final DateField END_DATE = init(builder,"endDate", "END_DATE").setNullAllowed(false).asDate();
    public static final DateField CALCUL_DATE = init(builder,"calculDate", "CALCUL_DATE").setNullAllowed(false).asDate();
    /**
     * PERIOD_ID and FREQUENCY_ID both link to TFrequencyType, so both take their values from the
     * same typology.
     */
    public static final LinkField PERIOD_ID = init(builder,"periodId", "PERIOD_ID").asLink(TFrequencyType.INSTANCE);
    public static final LinkField FREQUENCY_ID = init(builder,"frequencyId", "FREQUENCY_ID").asLink(TFrequencyType.INSTANCE);
    public static final LinkField CURRENCY_ID = init(builder,"currencyId", "CURRENCY_ID").asLink(TCurrencyType.INSTANCE);
    /**
     * The column name differs from the field name here ("USER_DEFINED_GROUP_ID"), as it does for
     * SEGMENT_ID ("UD_SEGMENT_ID").
     */
    public static final LinkField UD_GROUP_ID = init(builder,"udGroupId", "USER_DEFINED_GROUP_ID").setNullAllowed(true).asLink(UdGroupType.INSTANCE);
    public static final LinkField SEGMENT_ID = init(builder,"segmentId", "UD_SEGMENT_ID").setNullAllowed(true).asLink(UdSegmentType.INSTANCE);

    // Performances
    public static final DoubleField PPERF_NET = init(builder,"pperfNet", "PPERF_NET").asDouble(PERCENT);
    /**
     * All portfolio and reference performance fields carry the PERCENT format, unlike the market
     * values below.
     */
    public static final DoubleField PPERF_ANNUAL_NET = init(builder,"pperfAnnualNet", "PPERF_ANNUAL_NET").asDouble(PERCENT);
    public static final DoubleField PPERF_OVER_12M_NET = init(builder,"pperfOver12MNet", "PPERF_OVER_12M_NET").asDouble(PERCENT);
    public static final DoubleField PPERF_GROSS = init(builder,"pperfGross", "PPERF_GROSS").asDouble(PERCENT);
    public static final DoubleField PPERF_ANNUAL_GROSS = init(builder,"pperfAnnualGross", "PPERF_ANNUAL_GROSS").asDouble(PERCENT);
    public static final DoubleField PPERF_OVER_12M_GROSS = init(builder,"pperfOver12MGross", "PPERF_OVER_12M_GROSS").asDouble(PERCENT);

    public static final DoubleField REF_PERF = init(builder,"refPerf", "REF_PERF").asDouble(PERCENT);
    public static final DoubleField REF_PERF_ANNUAL = init(builder,"refPerfAnnual", "REF_PERF_ANNUAL").asDouble(PERCENT);

    // Markets values
    public static final DoubleField BEGIN_MARKET_VALUE = init(builder,"beginMarketValue", "BEGIN_MARKET_VALUE").asDouble();
    /**
     * Market values are plain doubles without a format. SUM and COUNT are hidden in the static
     * block and never registered as columns.
     */
    public static final DoubleField END_MARKET_VALUE = init(builder,"endMarketValue", "END_MARKET_VALUE").asDouble();
    public static final DoubleField AVG_MARKET_VALUE = init(builder,"avgMarketValue", "AVG_MARKET_VALUE").asDouble();
    public static final DoubleField SUM_MARKET_VALUE = init(builder,"sumMarketValue", "SUM_MARKET_VALUE").asDouble();
    public static final IntegerField COUNT_MARKET_VALUE = init(builder,"countMarketValue", "COUNT_MARKET_VALUE").asInteger();

    // Risk statistics
    public static final DoubleField EXCESS_RETURN_NET = init(builder,"excessReturnNet", "EXCESS_RETURN_NET").asDouble(PERCENT);
    public static final DoubleField EXCESS_RETURN_GROSS = init(builder,"excessReturnGross", "EXCESS_RETURN_GROSS").asDouble(PERCENT);
    public static final DoubleField EXCESS_RETURN_ANNUAL_NET = init(builder,"excessReturnAnnualNet", "EXCESS_RETURN_ANNUAL_NET").asDouble(PERCENT);
    public static final DoubleField EXCESS_RETURN_ANNUAL_GROSS = init(builder,"excessReturnAnnualGross", "EXCESS_RETURN_ANNUAL_GROSS").asDouble(PERCENT);
    /**
     * Standard deviations, tracking errors and the information and Sharpe ratios are plain
     * doubles, while the excess returns above use PERCENT.
     */
    public static final DoubleField STANDARD_DEVIATION_ANNUAL_NET = init(builder,"standardDeviationAnnualNet", "STANDARD_DEVIATION_ANNUAL_NET").asDouble();
    public static final DoubleField STANDARD_DEVIATION_ANNUAL_GROSS = init(builder,"standardDeviationAnnualGross", "STANDARD_DEVIATION_ANNUAL_GROSS").asDouble();
    public static final DoubleField TRACKING_ERROR_ANNUAL_NET = init(builder,"trackingErrorAnnualNet", "TRACKING_ERROR_ANNUAL_NET").asDouble();
    public static final DoubleField TRACKING_ERROR_ANNUAL_GROSS = init(builder,"trackingErrorAnnualGross", "TRACKING_ERROR_ANNUAL_GROSS").asDouble();
    public static final DoubleField INFORMATION_RATIO_NET = init(builder,"informationRatioNet", "INFORMATION_RATIO_NET").asDouble();
    public static final DoubleField INFORMATION_RATIO_GROSS = init(builder,"informationRatioGross", "INFORMATION_RATIO_GROSS").asDouble();
    public static final DoubleField SHARPE_RATIO_NET = init(builder,"sharpeRatioNet", "SHARPE_RATIO_NET").asDouble();
    public static final DoubleField SHARPE_RATIO_GROSS = init(builder,"sharpeRatioGross", "SHARPE_RATIO_GROSS").asDouble();

    // Funds statistics
    public static final IntegerField FUNDS_COUNT = init(builder,"fundsCount", "FUNDS_COUNT").asInteger();
    /**
     * The only fund statistic that is hidden rather than registered as a column.
     */
    public static final IntegerField FUNDS_WITH_REF_COUNT = init(builder,"fundsWithRefCount", "FUNDS_WITH_REF_COUNT").asInteger();
    public static final DoubleField FUNDS_OVER_REF_NET = init(builder,"fundsOverRefNet", "FUNDS_OVER_REF_NET").asDouble(PERCENT);
    public static final DoubleField FUNDS_OVER_REF_GROSS = init(builder,"fundsOverRefGross", "FUNDS_OVER_REF_GROSS").asDouble(PERCENT);
    public static final DoubleField AVG_MARKET_VALUE_OVER_REF_NET = init(builder,"avgMarketValueOverRefNet", "AVG_MARKET_VALUE_OVER_REF_NET").asDouble(PERCENT);
    public static final DoubleField AVG_MARKET_VALUE_OVER_REF_GROSS = init(builder,"avgMarketValueOverRefGross", "AVG_MARKET_VALUE_OVER_REF_GROSS").asDouble(PERCENT);
    public static final DoubleField END_MARKET_VALUE_OVER_REF_NET = init(builder,"endMarketValueOverRefNet", "END_MARKET_VALUE_OVER_REF_NET").asDouble(PERCENT);
    public static final DoubleField END_MARKET_VALUE_OVER_REF_GROSS = init(builder,"endMarketValueOverRefGross", "END_MARKET_VALUE_OVER_REF_GROSS").asDouble(PERCENT);

    // Risk / Return
    public static final DoubleField RETURN_PER_UNIT_OF_RISK_NET = init(builder,"returnPerUnitOfRiskNet", "RETURN_PER_UNIT_OF_RISK_NET").asDouble(PERCENT);
    /**
     * Both risk/return fields are filled by computed columns in the static block rather than read
     * as stored values.
     */
    public static final DoubleField RETURN_PER_UNIT_OF_RISK_GROSS = init(builder,"returnPerUnitOfRiskGross", "RETURN_PER_UNIT_OF_RISK_GROSS").asDouble(PERCENT);

    static {
        // Makes ID the type's key; ID is declared non-null above.
        builder.addKey(ID);

        // Registers the type as its own underlying type in the table model.
        TableModels.registerUnderlyingType(INSTANCE, INSTANCE);

        // Builds an object's label from only one of two fields, chosen by whether ENTITY_ID is
        // set.
        TypeStringifiers.registerStringifier(INSTANCE, new MoStringifier() {
            @Override
            public String toString(ManagedObject resultMo, ReadOnlyMoSet moSet) {
                // The handler is looked up for the locale of the set being shown, so labels follow
                // that set's locale.
                final MoDescriptionHandler descriptionHandler = BrabetorMoDescriptionHandler.getInstanceForCurrent(moSet.getCurrentLocale());
                // A null entity id uses the user-defined group's stringifier, and any other value
                // uses the entity stringifier. For example, a row with ENTITY_ID 42 is labelled
                // through the ENTITY_ID stringifier registered below.
                if (resultMo.get(ENTITY_ID) == null) {
                    return descriptionHandler.getStringifier(UD_GROUP_ID).toString(resultMo, moSet);
                } else {
                    return descriptionHandler.getStringifier(ENTITY_ID).toString(resultMo, moSet);
                }
            }
        });

        // Reference ids are rendered with REFERENCE_TYPE_ID, and entity ids with ENTITY_TYPE_ID.
        // Those type columns must keep their values even when hidden, because these renderers read
        // them.
        FieldStringifiers.registerStringifier(REFERENCE_ID, new EntityStringifierUtils.RefEntityStringifier(REFERENCE_TYPE_ID, REFERENCE_ID, true));
        FieldStringifiers.registerStringifier(ENTITY_ID, new EntityStringifierUtils.EntityStringifier(ENTITY_TYPE_ID, ENTITY_ID));
        // Currency links render through the ISO code stringifier rather than the default link
        // text.
        FieldStringifiers.registerStringifier(CURRENCY_ID, new MoLinkStringifier(CURRENCY_ID, new CurrencyIsoCodeStringifier()));

        // Hidden columns
        TableModels.hideColumn(ENTITY_TYPE_ID);
        // ENTITY_TYPE_ID stays on the type and is still read by the ENTITY_ID stringifier, even
        // though it is hidden from tables.
        TableModels.hideColumn(SUM_MARKET_VALUE);
        TableModels.hideColumn(COUNT_MARKET_VALUE);
        TableModels.hideColumn(FUNDS_WITH_REF_COUNT);

        // Registering columns
        TableModels.registerColumn(ENTITY_ID, ENTITY_ID).registerHeaderStringifier(new SimpleStringifier() {
            // The header of the entity column is the localized name of the portfolio share class
            // type, not the field's own label.
            public String toString(final ReadOnlyMoSet moSet) {
                final MoDescriptionHandler descriptionHandler = BrabetorMoDescriptionHandler.getInstanceForCurrent(moSet.getCurrentLocale());
                return descriptionHandler.getName(PortfolioShareClassType.INSTANCE);
            }
        }).addTag(Tag.CHARAC);
        // CHARAC marks the columns that describe a row: what, when, in which currency and against
        // which reference.
        TableModels.registerColumn(UD_GROUP_ID, UD_GROUP_ID).addTag(Tag.CHARAC);
        TableModels.registerColumn(SEGMENT_ID, SEGMENT_ID).addTag(Tag.CHARAC);
        TableModels.registerColumn(SOURCE_HOLDING_ID, SOURCE_HOLDING_ID).addTag(Tag.CHARAC);
        TableModels.registerColumn(REFERENCE_TYPE_ID, REFERENCE_TYPE_ID).addTag(Tag.CHARAC);
        TableModels.registerColumn(REFERENCE_ID, REFERENCE_ID).addTag(Tag.CHARAC);
        TableModels.registerColumn(BEGIN_DATE, BEGIN_DATE).addTag(Tag.CHARAC);
        TableModels.registerColumn(END_DATE, END_DATE).addTag(Tag.CHARAC);
        TableModels.registerColumn(CALCUL_DATE, CALCUL_DATE).addTag(Tag.CHARAC);
        TableModels.registerColumn(PERIOD_ID, PERIOD_ID).addTag(Tag.CHARAC);
        TableModels.registerColumn(FREQUENCY_ID, FREQUENCY_ID).addTag(Tag.CHARAC);
        TableModels.registerColumn(CURRENCY_ID, CURRENCY_ID).addTag(Tag.CHARAC);

        // Performance
        TableModels.registerColumn(PPERF_NET, PPERF_NET).addTag(Tag.PERF, Tag.PTF);
        // Portfolio performance columns carry PERF and PTF; the two reference performance columns
        // below carry PERF and BMK instead.
        TableModels.registerColumn(PPERF_ANNUAL_NET, PPERF_ANNUAL_NET).addTag(Tag.PERF, Tag.PTF);
        TableModels.registerColumn(PPERF_OVER_12M_NET, PPERF_OVER_12M_NET).addTag(Tag.PERF, Tag.PTF);
        TableModels.registerColumn(PPERF_GROSS, PPERF_GROSS).addTag(Tag.PERF, Tag.PTF);
        TableModels.registerColumn(PPERF_ANNUAL_GROSS, PPERF_ANNUAL_GROSS).addTag(Tag.PERF, Tag.PTF);
        TableModels.registerColumn(PPERF_OVER_12M_GROSS, PPERF_OVER_12M_GROSS).addTag(Tag.PERF, Tag.PTF);
        TableModels.registerColumn(REF_PERF, REF_PERF).addTag(Tag.PERF, Tag.BMK);
        TableModels.registerColumn(REF_PERF_ANNUAL, REF_PERF_ANNUAL).addTag(Tag.PERF, Tag.BMK);
        // The HISTORY tag groups the begin, end and average market values.
        TableModels.registerColumn(BEGIN_MARKET_VALUE, BEGIN_MARKET_VALUE).addTag(Tag.HISTORY);
        TableModels.registerColumn(END_MARKET_VALUE, END_MARKET_VALUE).addTag(Tag.HISTORY);
        TableModels.registerColumn(AVG_MARKET_VALUE, AVG_MARKET_VALUE).addTag(Tag.HISTORY);

        // Main statistics
        TableModels.registerColumn(EXCESS_RETURN_NET, EXCESS_RETURN_NET).addTag(Tag.MAIN_STATISTICS);
        // Every risk, fund and risk/return column from here down is tagged MAIN_STATISTICS.
        TableModels.registerColumn(EXCESS_RETURN_GROSS, EXCESS_RETURN_GROSS).addTag(Tag.MAIN_STATISTICS);
        TableModels.registerColumn(EXCESS_RETURN_ANNUAL_NET, EXCESS_RETURN_ANNUAL_NET).addTag(Tag.MAIN_STATISTICS);
        TableModels.registerColumn(EXCESS_RETURN_ANNUAL_GROSS, EXCESS_RETURN_ANNUAL_GROSS).addTag(Tag.MAIN_STATISTICS);
        TableModels.registerColumn(STANDARD_DEVIATION_ANNUAL_NET, STANDARD_DEVIATION_ANNUAL_NET).addTag(Tag.MAIN_STATISTICS);
        TableModels.registerColumn(STANDARD_DEVIATION_ANNUAL_GROSS, STANDARD_DEVIATION_ANNUAL_GROSS).addTag(Tag.MAIN_STATISTICS);
        TableModels.registerColumn(TRACKING_ERROR_ANNUAL_NET, TRACKING_ERROR_ANNUAL_NET).addTag(Tag.MAIN_STATISTICS);
        TableModels.registerColumn(TRACKING_ERROR_ANNUAL_GROSS, TRACKING_ERROR_ANNUAL_GROSS).addTag(Tag.MAIN_STATISTICS);
        TableModels.registerColumn(INFORMATION_RATIO_NET, INFORMATION_RATIO_NET).addTag(Tag.MAIN_STATISTICS);
        TableModels.registerColumn(INFORMATION_RATIO_GROSS, INFORMATION_RATIO_GROSS).addTag(Tag.MAIN_STATISTICS);
        TableModels.registerColumn(SHARPE_RATIO_NET, SHARPE_RATIO_NET).addTag(Tag.MAIN_STATISTICS);
        TableModels.registerColumn(SHARPE_RATIO_GROSS, SHARPE_RATIO_GROSS).addTag(Tag.MAIN_STATISTICS);
        // FUNDS_WITH_REF_COUNT is not registered here because it is hidden above.
        TableModels.registerColumn(FUNDS_COUNT, FUNDS_COUNT).addTag(Tag.MAIN_STATISTICS);
        TableModels.registerColumn(FUNDS_OVER_REF_NET, FUNDS_OVER_REF_NET).addTag(Tag.MAIN_STATISTICS);
        TableModels.registerColumn(FUNDS_OVER_REF_GROSS, FUNDS_OVER_REF_GROSS).addTag(Tag.MAIN_STATISTICS);
        TableModels.registerColumn(AVG_MARKET_VALUE_OVER_REF_NET, AVG_MARKET_VALUE_OVER_REF_NET).addTag(Tag.MAIN_STATISTICS);
        TableModels.registerColumn(AVG_MARKET_VALUE_OVER_REF_GROSS, AVG_MARKET_VALUE_OVER_REF_GROSS).addTag(Tag.MAIN_STATISTICS);
        TableModels.registerColumn(END_MARKET_VALUE_OVER_REF_NET, END_MARKET_VALUE_OVER_REF_NET).addTag(Tag.MAIN_STATISTICS);
        TableModels.registerColumn(END_MARKET_VALUE_OVER_REF_GROSS, END_MARKET_VALUE_OVER_REF_GROSS).addTag(Tag.MAIN_STATISTICS);

        // The value is computed per row as the 12‑month net performance divided by the annual net
        // standard deviation. For example, 0.08 divided by 0.16 gives 0.5, shown with the field's
        // PERCENT format.
        TableModels.registerColumn(RETURN_PER_UNIT_OF_RISK_NET, Ops.div(Ops.ops(PPERF_OVER_12M_NET), Ops.ops(STANDARD_DEVIATION_ANNUAL_NET))).addTag(Tag.MAIN_STATISTICS);
        // Same division on the gross side: the 12‑month gross performance over the annual gross
        // standard deviation.
        TableModels.registerColumn(RETURN_PER_UNIT_OF_RISK_GROSS, Ops.div(Ops.ops(PPERF_OVER_12M_GROSS), Ops.ops(STANDARD_DEVIATION_ANNUAL_GROSS))).addTag(Tag.MAIN_STATISTICS);

        // Hands the builder a callback instead of registering instances directly inside this
        // static block. The builder then decides when the callback runs, relative to its own
        // initialization.
        builder.postInit(new ObjectType.CompleteInit() {
            @Override
            public void complete() {
                // Registers the initial table instances for this type when the builder invokes the
                // completion callback.
                FUAResultsTableInstances.registerAllInitialInstances();
            }
        });

    }
}
