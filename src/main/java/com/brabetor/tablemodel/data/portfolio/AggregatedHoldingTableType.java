/*
 * Defines the AggregatedHoldingTable object type, a table model over aggregated holdings. A shared
 * static builder creates the type, and each public static field initialiser adds one column to it.
 * The static block then makes ID the key and ties most columns to fields of AggregatedHoldingType
 * so rows can be filled from aggregated holding objects. It also registers an optional joined
 * extended type, a free-field provider, typogen columns and a deferred post-init step. A nested
 * provider builds an extra Indicators type per ReadOnlyMoSet, whose cells, headers and tooltips
 * are looked up from ClassifiedAggregatIndicatorType objects.
 */
package com.brabetor.tablemodel.data.portfolio;

import com.brabetor.core.metamodel.Field;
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
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.operators.Operation;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.metamodel.BrabetorMoDescriptionHandler;
import com.brabetor.metamodel.ExtendedModel;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.misc.ThirdPartyType;
import com.brabetor.metamodel.portfolio.ATTRHoldingType;
import com.brabetor.metamodel.portfolio.AggregatedHoldingType;
import com.brabetor.metamodel.portfolio.ClassifiedAggregatIndicatorType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.resources.ModelDescResource;
import com.brabetor.metamodel.typology.MoTTypoType;
import com.brabetor.metamodel.typology.TCountryType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TEmbeddedOptionType;
import com.brabetor.metamodel.typology.TFixedIncomeCategoryType;
import com.brabetor.metamodel.typology.THoldingTypeType;
import com.brabetor.metamodel.typology.TInstrumentTypeType;
import com.brabetor.metamodel.typology.TMarketLocationType;
import com.brabetor.metamodel.typology.TQuoteTypeType;
import com.brabetor.metamodel.typology.generic.TIndicatorTypeLgType;
import com.brabetor.metamodel.typology.generic.TIndicatorTypeType;
import com.brabetor.tablemodel.TableModelWithInstrumentTypogensTypeBuilder;
import com.brabetor.tablemodel.restitution.ExternalCodeHeaderStringifier;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AggregatedHoldingTableType {

    /**
     * Java runs static initialisers in textual order, so this builder must stay the first static
     * declaration. Every FieldFactory.init call below and the static block read it, and moving it
     * lower would leave them reading null. The instrument typogen is initialised here, before any
     * column is declared.
     */
    private static final TableModelWithInstrumentTypogensTypeBuilder builder = new TableModelWithInstrumentTypogensTypeBuilder("AggregatedHoldingTable").initInstrumentTypogen();
    /**
     * Read before any field exists; the fields below are added through the same builder after this
     * point.
     */
    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * Made the key of the type in the static block. That block runs after every field initialiser
     * above it, so ID is already set when addKey reads it.
     */
    public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").asInteger();

    public static final LinkField INSTR_ID = FieldFactory.init(builder, "instrId", "INSTR_ID").asLink(InstrumentType.INSTANCE);
    public static final StringField INSTR_NAME = FieldFactory.init(builder, "instrName", "INSTR_NAME").asString();
    public static final StringField INSTR_CODE = FieldFactory.init(builder, "instrCode", "INSTR_CODE").asString();
    /**
     * The three external-code columns are capped at 80 characters. In the static block each gets
     * an ExternalCodeHeaderStringifier with its index 1, 2 or 3.
     */
    public static final StringField INSTR_EXTERNAL_CODE_1 = FieldFactory.init(builder, "instrExternalCode1", "INSTR_EXTERNAL_CODE_1").asString(80);
    public static final StringField INSTR_EXTERNAL_CODE_2 = FieldFactory.init(builder, "instrExternalCode2", "INSTR_EXTERNAL_CODE_2").asString(80);
    public static final StringField INSTR_EXTERNAL_CODE_3 = FieldFactory.init(builder, "instrExternalCode3", "INSTR_EXTERNAL_CODE_3").asString(80);
    public static final StringField PORTFOLIO_NAME = FieldFactory.init(builder, "ptfName", "PORTFOLIO_NAME").asString();
    /**
     * The only column here declared non-nullable; it is fed from AggregatedHoldingType.DATE.
     */
    public static final DateField VALUATION_DATE = FieldFactory.init(builder, "valuationDate", "VALUATION_DATE").setNullAllowed(false).asDate();
    public static final DoubleField QUANTITY = FieldFactory.init(builder, "quantity", "QUANTITY").asDouble();
    public static final DoubleField VALUE_IN_INSTR_CUR = FieldFactory.init(builder, "valueInInstrCur", "VALUE_IN_INSTR_CUR").asDouble(DoubleFormat.SIMPLE);
    public static final DoubleField EXPO_IN_INSTR_CUR = FieldFactory.init(builder, "expoInInstrCur", "EXPO_IN_INSTR_CUR").asDouble(DoubleFormat.SIMPLE);
    public static final DoubleField INTEREST_IN_INSTR_CUR = FieldFactory.init(builder, "interestInInstrCur", "INTEREST_IN_INSTR_CUR").asDouble(DoubleFormat.SIMPLE);
    public static final DoubleField VALUE_IN_PORTF_CUR = FieldFactory.init(builder, "valueInPortfCur", "VALUE_IN_PORTF_CUR").asDouble(DoubleFormat.SIMPLE);
    public static final DoubleField EXPO_IN_PORTF_CUR = FieldFactory.init(builder, "expoInPortfCur", "EXPO_IN_PORTF_CUR").asDouble(DoubleFormat.SIMPLE);
    public static final DoubleField INTEREST_IN_PORTF_CUR = FieldFactory.init(builder, "interestInPortfCur", "INTEREST_IN_PORTF_CUR").asDouble(DoubleFormat.SIMPLE);
    /**
     * The Java constant name differs from the field name "weightInPortfCur". The static block maps
     * it to AggregatedHoldingType.WEIGHT_IN_PORTF_CUR, and it uses percent formatting like
     * BMK_WEIGHT.
     */
    public static final DoubleField PTF_WEIGHT = FieldFactory.init(builder, "weightInPortfCur", "WEIGHT_IN_PORTF_CUR").asDouble(DoubleFormat.PERCENT);
    public static final DateField QUOTE_OFFICIAL_DATE = FieldFactory.init(builder, "quoteOfficialDate", "QUOTE_OFFICIAL_DATE").asDate();
    public static final DoubleField PRICE = FieldFactory.init(builder, "price", "PRICE").asDouble(DoubleFormat.SIMPLE);
    public static final DoubleField ACCRUED_INTEREST_RATE = FieldFactory.init(builder, "accruedInterestRate", "ACCRUED_INTEREST_RATE").asDouble(DoubleFormat.SIMPLE);
    public static final DoubleField CROSS_CUR = FieldFactory.init(builder, "crossCur", "CROSS_CUR").asDouble(DoubleFormat.SIMPLE);
    public static final DoubleField AVERAGE_COST_IN_INSTR_CUR = FieldFactory.init(builder, "averageCostInInstrCur", "AVERAGE_COST_IN_INSTR_CUR").asDouble(DoubleFormat.SIMPLE);
    public static final DoubleField AVERAGE_COST_IN_PORTF_CUR = FieldFactory.init(builder, "averageCostInPortfCur", "AVERAGE_COST_IN_PORTF_CUR").asDouble(DoubleFormat.SIMPLE);
    public static final DoubleField PNL_IN_INSTR_CUR = FieldFactory.init(builder, "pnlInInstrCur", "PNL_IN_INSTR_CUR").asDouble(DoubleFormat.SIMPLE);
    public static final DoubleField PNL_IN_PORTF_CUR = FieldFactory.init(builder, "pnlInPortfCur", "PNL_IN_PORTF_CUR").asDouble(DoubleFormat.SIMPLE);
    public static final LinkField INSTR_TYPE_ID = FieldFactory.init(builder, "instrTypeId", "INSTR_TYPE_ID").asLink(TInstrumentTypeType.INSTANCE);
    public static final DoubleField INSTR_YTM = FieldFactory.init(builder, "instrYtm", "ATHOL_INSTR_YTM").asDouble(DoubleFormat.SIMPLE);
    public static final LinkField CURRENCY_ID = FieldFactory.init(builder, "currencyId", "CURRENCY_ID").asLink(TCurrencyType.INSTANCE);
    public static final LinkField COUNTRY_ID = FieldFactory.init(builder, "countryId", "COUNTRY_ID").asLink(TCountryType.INSTANCE);
    public static final LinkField QUOTE_TYPE_ID = FieldFactory.init(builder, "quoteTypeId", "QUOTE_TYPE_ID").asLink(TQuoteTypeType.INSTANCE);
    public static final LinkField MARKET_ID = FieldFactory.init(builder, "marketId", "MARKET_ID").asLink(TMarketLocationType.INSTANCE);
    /**
     * Declared with asSoftLink, unlike the other typology links in this type, which use asLink.
     */
    public static final LinkField HOLD_TYPE_ID = FieldFactory.init(builder, "holdTypeId", "HOLD_TYPE_ID").asSoftLink(THoldingTypeType.INSTANCE);
    /**
     * Explicitly nullable with a null default, so a row may carry no third party.
     */
    public static final LinkField THIRD_PARTY_ID = FieldFactory.init(builder, "thirdPartyId", "THIRD_PARTY_ID").setNullAllowed(true).setDefaultValue(null).asLink(ThirdPartyType.INSTANCE);
    public static final DoubleField BMK_WEIGHT = FieldFactory.init(builder, "bmkWeight", "BMK_WEIGHT").asDouble(DoubleFormat.PERCENT);
    /**
     * Built with asCreationDate like CREATION_DATE below, but it has its own field name and is
     * registered without an underlying field.
     */
    public static final DateField INSTRUMENT_CREATION_DATE = FieldFactory.init(builder, "instrumentCreationDate", "CREATION_DATE").asCreationDate();
    public static final LinkField FIXED_INCOME_CATEGORY_ID = FieldFactory.init(builder, "fixedIncomeCategoryId", "FIXED_INCOME_CATEGORY_ID").asLink(TFixedIncomeCategoryType.INSTANCE);
    public static final LinkField EMBEDDED_OPTION_ID = FieldFactory.init(builder, "embeddedOptionId", "EMBEDDED_OPTION_ID").asLink(TEmbeddedOptionType.INSTANCE);
    public static final DoubleField FACE_VALUE = FieldFactory.init(builder, "instrFaceValue", "INSTR_FACE_VALUE").asDouble();
    /**
     * Defaults to null; filled from AggregatedHoldingType.SIMULATION_DATE in the static block.
     */
    public static final DateField SIMULATION_DATE = FieldFactory.init(builder, "simulationDate", "ATHOL_SIMULATION_DATE").setDefaultValue(null).asDate();
    public static final DateField FREE_DATE_1 = FieldFactory.init(builder, "freeDate1", "FREE_DATE_1").asDate();
    public static final DateField FREE_DATE_2 = FieldFactory.init(builder, "freeDate2", "FREE_DATE_2").asDate();
    public static final DateField FREE_DATE_3 = FieldFactory.init(builder, "freeDate3", "FREE_DATE_3").asDate();
    public static final DateField FREE_DATE_4 = FieldFactory.init(builder, "freeDate4", "FREE_DATE_4").asDate();
    public static final DateField FREE_DATE_5 = FieldFactory.init(builder, "freeDate5", "FREE_DATE_5").asDate();
    public static final DoubleField FREE_VALUE_1 = FieldFactory.init(builder, "freeValue1", "FREE_VALUE_1").asDouble();
    public static final DoubleField FREE_VALUE_2 = FieldFactory.init(builder, "freeValue2", "FREE_VALUE_2").asDouble();
    public static final DoubleField FREE_VALUE_3 = FieldFactory.init(builder, "freeValue3", "FREE_VALUE_3").asDouble();
    public static final DoubleField FREE_VALUE_4 = FieldFactory.init(builder, "freeValue4", "FREE_VALUE_4").asDouble();
    public static final DoubleField FREE_VALUE_5 = FieldFactory.init(builder, "freeValue5", "FREE_VALUE_5").asDouble();
    public static final StringField FREE_CARAC_1 = FieldFactory.init(builder, "freeCarac1", "FREE_CARAC_1").asString();
    public static final StringField FREE_CARAC_2 = FieldFactory.init(builder, "freeCarac2", "FREE_CARAC_2").asString();
    public static final StringField FREE_CARAC_3 = FieldFactory.init(builder, "freeCarac3", "FREE_CARAC_3").asString();
    public static final StringField FREE_CARAC_4 = FieldFactory.init(builder, "freeCarac4", "FREE_CARAC_4").asString();
    public static final StringField FREE_CARAC_5 = FieldFactory.init(builder, "freeCarac5", "FREE_CARAC_5").asString();
    /**
     * The constant's spelling matches AggregatedHoldingType.UNIST_COST_INSTR_CUR, to which it is
     * mapped. A rename must keep both sides of that registration in step.
     */
    public static final DoubleField UNIST_COST_INSTR_CUR = FieldFactory.init(builder, "unistCostInstrCur", "ATHOL_UNIT_COST_INSTR_CUR").asDouble();
    public static final DoubleField UNIT_COST_PORTF_CUR = FieldFactory.init(builder, "unitCostPortfCur", "ATHOL_UNIT_COST_PORTF_CUR").asDouble();
    /**
     * Head-stock name and code are explicitly nullable; IS_HEAD_STOCK below is fed from the
     * underlying type's flag of the same name.
     */
    public static final StringField HEAD_STOCK_NAME = FieldFactory.init(builder, "headStockName", "HEAD_STOCK_NAME").setNullAllowed(true).asString();
    public static final StringField HEAD_STOCK_CODE = FieldFactory.init(builder, "headStockCode", "HEAD_STOCK_CODE").setNullAllowed(true).asString();
    public static final BooleanField IS_HEAD_STOCK = FieldFactory.init(builder, "isHeadStock", "IS_HEAD_STOCK").asBoolean();
    public static final DateField CREATION_DATE = FieldFactory.init(builder, "creationDate", "REC_CREATION_DATE").asCreationDate();
    public static final DateField MODIF_DATE = FieldFactory.init(builder, "modifDate", "REC_MODIF_DATE").asModificationDate();

    /**
     * Nullable link to a portfolio share class, mapped to AggregatedHoldingType.HEDGED_SHARE_ID.
     */
    public static final LinkField HEDGED_SHARE_ID = FieldFactory.init(builder, "hedgedShareId", "ATHOL_HEDGED_SHARE").setNullAllowed(true).asLink(PortfolioShareClassType.INSTANCE);

    /**
     * Both suffixes are appended to an indicator's external code to name its dynamic columns, and
     * to its description to build header text. For an external code "DUR" the columns are
     * "DUR_Ptf" and "DUR_Bmk".
     */
    public static final String PTF_SUFFIX = "_Ptf";
    public static final String BMK_SUFFIX = "_Bmk";

    static {
        builder.addKey(ID);
        // Links this table type to AggregatedHoldingType. The dynamic indicator lookups later read
        // the row id through getUnderlyingType(INSTANCE).
        TableModels.registerUnderlyingType(INSTANCE, AggregatedHoldingType.INSTANCE);
        // May be null. When it is, no joined type is registered here and the post-init step skips
        // the extended columns. The local is effectively final, so the postInit lambda can capture
        // it.
        ObjectType extendedType = ExtendedModel.getExtendedType(ATTRHoldingType.INSTANCE);
        if (extendedType != null) {
            TableModels.registerUnderlyingJoinedType(INSTANCE, AggregatedHoldingType.INSTANCE, extendedType);
        }
        // The factory lambda receives a description handler and a container for each use. It
        // builds a stringifier provider keyed on the underlying instrument id and
        // portfolio-currency value fields.
        TableModels.registerFreeFieldProvider(INSTANCE, new ClassifiedHoldingDistantFieldProviderFactory((descriptionHandler, container) ->
                new InstrHoldingStringifierProvider(AggregatedHoldingType.INSTR_ID,
                        AggregatedHoldingType.VALUE_IN_PORTF_CUR, descriptionHandler, container)));
        // Columns registered with a single argument, such as this one, name no
        // AggregatedHoldingType source field here. The two-argument calls below pair each column
        // with an underlying field.
        TableModels.registerColumn(INSTR_ID);
        TableModels.registerColumn(INSTR_NAME);
        TableModels.registerColumn(INSTR_CODE);
        // registerColumn returns an object that accepts a header stringifier, so the call is
        // chained. The integer passed to ExternalCodeHeaderStringifier is the code's index.
        TableModels.registerColumn(INSTR_EXTERNAL_CODE_1,
                AggregatedHoldingType.INSTR_EXTERNAL_CODE_1)
                .registerHeaderStringifier(new ExternalCodeHeaderStringifier(INSTR_EXTERNAL_CODE_1, 1));
        TableModels.registerColumn(INSTR_EXTERNAL_CODE_2,
                AggregatedHoldingType.INSTR_EXTERNAL_CODE_2)
                .registerHeaderStringifier(new ExternalCodeHeaderStringifier(INSTR_EXTERNAL_CODE_2, 2));
        TableModels.registerColumn(INSTR_EXTERNAL_CODE_3,
                AggregatedHoldingType.INSTR_EXTERNAL_CODE_3)
                .registerHeaderStringifier(new ExternalCodeHeaderStringifier(INSTR_EXTERNAL_CODE_3, 3));
        // From here on, the column and source names do not always match. Examples are
        // VALUATION_DATE to DATE, INTEREST_IN_*_CUR to INT_AMOUNT_*_CUR and AVERAGE_COST_* to
        // AVRG_COST_*. Go by the second argument, not the constant name.
        TableModels.registerColumn(PORTFOLIO_NAME, AggregatedHoldingType.PTF_ID);
        TableModels.registerColumn(VALUATION_DATE, AggregatedHoldingType.DATE);
        TableModels.registerColumn(QUANTITY, AggregatedHoldingType.QUANTITY);
        TableModels.registerColumn(VALUE_IN_INSTR_CUR, AggregatedHoldingType.VALUE_IN_INSTR_CUR);
        TableModels.registerColumn(EXPO_IN_INSTR_CUR, AggregatedHoldingType.EXPO_IN_INSTR_CUR);
        TableModels.registerColumn(INTEREST_IN_INSTR_CUR, AggregatedHoldingType.INT_AMOUNT_INSTR_CUR);
        TableModels.registerColumn(VALUE_IN_PORTF_CUR, AggregatedHoldingType.VALUE_IN_PORTF_CUR);
        TableModels.registerColumn(EXPO_IN_PORTF_CUR, AggregatedHoldingType.EXPO_IN_PORTF_CUR);
        TableModels.registerColumn(INTEREST_IN_PORTF_CUR, AggregatedHoldingType.INT_AMOUNT_PORTF_CUR);
        TableModels.registerColumn(BMK_WEIGHT, AggregatedHoldingType.BMK_WEIGHT);
        TableModels.registerColumn(PTF_WEIGHT, AggregatedHoldingType.WEIGHT_IN_PORTF_CUR);
        TableModels.registerColumn(QUOTE_OFFICIAL_DATE, AggregatedHoldingType.QUOTE_OFFICIAL_DATE);
        TableModels.registerColumn(PRICE, AggregatedHoldingType.PRICE);
        TableModels.registerColumn(ACCRUED_INTEREST_RATE, AggregatedHoldingType.ACCRUED_INT_RATE);
        TableModels.registerColumn(CROSS_CUR, AggregatedHoldingType.CROSS_CUR);
        TableModels.registerColumn(AVERAGE_COST_IN_INSTR_CUR, AggregatedHoldingType.AVRG_COST_INSTR_CUR);
        TableModels.registerColumn(AVERAGE_COST_IN_PORTF_CUR, AggregatedHoldingType.AVRG_COST_PORTF_CUR);
        TableModels.registerColumn(PNL_IN_INSTR_CUR, AggregatedHoldingType.PNL_INSTR_CUR);
        TableModels.registerColumn(PNL_IN_PORTF_CUR, AggregatedHoldingType.PNL_PORTF_CUR);
        TableModels.registerColumn(HOLD_TYPE_ID, AggregatedHoldingType.HOLD_TYPE_ID);
        TableModels.registerColumn(UNIST_COST_INSTR_CUR, AggregatedHoldingType.UNIST_COST_INSTR_CUR);
        TableModels.registerColumn(UNIT_COST_PORTF_CUR, AggregatedHoldingType.UNIT_COST_PORTF_CUR);
        TableModels.registerColumn(INSTR_TYPE_ID);
        TableModels.registerColumn(INSTR_YTM, AggregatedHoldingType.INSTR_YTM);
        TableModels.registerColumn(CURRENCY_ID);
        TableModels.registerColumn(COUNTRY_ID);
        TableModels.registerColumn(QUOTE_TYPE_ID);
        TableModels.registerColumn(MARKET_ID);
        TableModels.registerColumn(THIRD_PARTY_ID);
        TableModels.registerColumn(INSTRUMENT_CREATION_DATE);
        TableModels.registerColumn(CREATION_DATE, AggregatedHoldingType.CREATION_DATE);
        TableModels.registerColumn(MODIF_DATE, AggregatedHoldingType.MODIF_DATE);
        TableModels.registerColumn(FIXED_INCOME_CATEGORY_ID);
        TableModels.registerColumn(EMBEDDED_OPTION_ID);
        TableModels.registerColumn(FACE_VALUE);
        TableModels.registerColumn(FREE_CARAC_1, AggregatedHoldingType.FREE_CARAC_1);
        TableModels.registerColumn(FREE_CARAC_2, AggregatedHoldingType.FREE_CARAC_2);
        TableModels.registerColumn(FREE_CARAC_3, AggregatedHoldingType.FREE_CARAC_3);
        TableModels.registerColumn(FREE_CARAC_4, AggregatedHoldingType.FREE_CARAC_4);
        TableModels.registerColumn(FREE_CARAC_5, AggregatedHoldingType.FREE_CARAC_5);
        TableModels.registerColumn(FREE_DATE_1, AggregatedHoldingType.FREE_DATE_1);
        TableModels.registerColumn(FREE_DATE_2, AggregatedHoldingType.FREE_DATE_2);
        TableModels.registerColumn(FREE_DATE_3, AggregatedHoldingType.FREE_DATE_3);
        TableModels.registerColumn(FREE_DATE_4, AggregatedHoldingType.FREE_DATE_4);
        TableModels.registerColumn(FREE_DATE_5, AggregatedHoldingType.FREE_DATE_5);
        TableModels.registerColumn(FREE_VALUE_1, AggregatedHoldingType.FREE_VALUE_1);
        TableModels.registerColumn(FREE_VALUE_2, AggregatedHoldingType.FREE_VALUE_2);
        TableModels.registerColumn(FREE_VALUE_3, AggregatedHoldingType.FREE_VALUE_3);
        TableModels.registerColumn(FREE_VALUE_4, AggregatedHoldingType.FREE_VALUE_4);
        TableModels.registerColumn(FREE_VALUE_5, AggregatedHoldingType.FREE_VALUE_5);
        TableModels.registerColumn(HEAD_STOCK_NAME, AggregatedHoldingType.HEAD_STOCK_NAME);
        TableModels.registerColumn(HEAD_STOCK_CODE, AggregatedHoldingType.HEAD_STOCK_CODE);
        TableModels.registerColumn(IS_HEAD_STOCK, AggregatedHoldingType.IS_HEAD_STOCK);
        TableModels.registerColumn(SIMULATION_DATE, AggregatedHoldingType.SIMULATION_DATE);

        TableModels.registerColumn(HEDGED_SHARE_ID, AggregatedHoldingType.HEDGED_SHARE_ID);
        // Adds the builder's typogen columns after all explicitly declared columns have been
        // registered.
        builder.registerTypogensColums();
        // This work is handed to builder.postInit as a callback rather than run inside the static
        // block. The callback registers the extended type's columns, when one exists, and then the
        // initial table instances.
        builder.postInit(() -> {
            if (extendedType != null) {
                TableModels.registerExtendedColumnsInTableType(extendedType, builder);
            }
            AggregatedHoldingTableInstances.registerAllInitialInstances();
        });
        // Indicator columns are not fixed in this class. The provider builds them from whatever
        // indicator types the given set holds.
        TableModels.registerDynamicColumns(INSTANCE, new DynamicIndicatorColumnsProvider());
    }

    /**
     * Delegates to the shared builder. Despite the parameter name, any MoTTypoType is passed
     * through unchanged.
     */
    public static IntegerField getTypogenField(MoTTypoType instrumentMaturityClassType) {
        return builder.getTypogenField(instrumentMaturityClassType);
    }

    /**
     * Supplies a separate Indicators type whose columns depend on the data. For every aggregable
     * indicator type with a distinct, non-empty external code, it adds a portfolio column and a
     * benchmark column.
     */
    private static class DynamicIndicatorColumnsProvider implements TableModels.DynamicColumnsProvider {

        /**
         * These constants are passed as the isBmkField argument, so false selects the portfolio
         * column and true the benchmark one. The same boolean becomes the IS_BMK_FIELD part of the
         * lookup key.
         */
        private static final boolean IS_PTF = false;
        private static final boolean IS_BMK = true;

        @Override
        public List<ObjectType> getRequestedTypesToLoad() {
            // getDynamicColumnsType reads TIndicatorTypeType objects from the set it receives.
            // Listing both typology types asks for them to be loaded before that call.
            return Arrays.asList(TIndicatorTypeType.INSTANCE, TIndicatorTypeLgType.INSTANCE);
        }

        @Override
        public ObjectType getDynamicColumnsType(ReadOnlyMoSet moSet) {
            // Only indicator types whose IS_AGGREGABLE flag is true produce columns.
            List<ManagedObject> tIndicatorMos = moSet.getAll(TIndicatorTypeType.INSTANCE,
                    new MoFieldFilter(TIndicatorTypeType.IS_AGGREGABLE, true));
            // This local builder shadows the class's static builder. Fields created in this method
            // go into a new Indicators type, not into AggregatedHoldingTable.
            ObjectTypeBuilder builder = new ObjectTypeBuilder("Indicators");
            // Tracks external codes already turned into columns. When two indicator types share a
            // code, the first one returned by getAll gets the columns and the later one is
            // skipped.
            Set<String> alreadyAddedFields = new HashSet<>();
            for (ManagedObject tIndicatorMo : tIndicatorMos) {
                String indicatorExtCode = tIndicatorMo.get(TIndicatorTypeType.EXT_CODE);
                // Example: codes "DUR", "DUR", an empty code and "YLD" give four columns, DUR_Ptf,
                // DUR_Bmk, YLD_Ptf and YLD_Bmk. The duplicate and the empty code add nothing.
                if (StringUtils.isEmptyString(indicatorExtCode) || alreadyAddedFields.contains(indicatorExtCode)) {
                    continue;
                }
                // The same string serves as both arguments of FieldFactory.init.
                String ptfFieldName = indicatorExtCode + PTF_SUFFIX;
                DoubleField ptfField = FieldFactory.init(builder, ptfFieldName, ptfFieldName)
                        .asDouble();
                // Each column gets three things: an operation that computes its cell value, a
                // header stringifier built from the indicator's description, and a per-field
                // tooltip stringifier. All three hold the same indicator object and
                // portfolio/benchmark flag.
                TableModels.registerColumn(ptfField, new DynamicIndicatorOperation(tIndicatorMo, IS_PTF))
                        .registerHeaderStringifier(new SimpleStringifier(IS_PTF, tIndicatorMo, moSet))
                        .registerSpecificToolTipStringifier(ptfField, new DynamicIndicatorToolTipStringifier(IS_PTF, tIndicatorMo));
                // The benchmark column repeats the portfolio registrations with IS_BMK. Its name
                // is built from the same EXT_CODE value read above.
                String bmkFieldName = tIndicatorMo.get(TIndicatorTypeType.EXT_CODE) + BMK_SUFFIX;
                DoubleField bmkField = FieldFactory.init(builder, bmkFieldName, bmkFieldName)
                        .asDouble();
                TableModels.registerColumn(bmkField, new DynamicIndicatorOperation(tIndicatorMo, IS_BMK))
                        .registerHeaderStringifier(new SimpleStringifier(IS_BMK, tIndicatorMo, moSet))
                        .registerSpecificToolTipStringifier(bmkField, new DynamicIndicatorToolTipStringifier(IS_BMK, tIndicatorMo));

                // The code is recorded only after both columns exist, so each accepted code always
                // yields a pair.
                alreadyAddedFields.add(indicatorExtCode);
            }
            // Every call builds a fresh type and registers fresh columns for the set it was given.
            return builder.getObjectType();
        }

        /**
         * Computes a dynamic indicator cell. It finds the ClassifiedAggregatIndicatorType object
         * matching the row, the indicator and the flag, and returns that object's VALUE.
         */
        private static class DynamicIndicatorOperation implements Operation<Double> {

            private final ManagedObject tIndicatorMo;

            protected final boolean isBmkField;

            private DynamicIndicatorOperation(ManagedObject tIndicatorMo, boolean isBmkField) {
                this.tIndicatorMo = tIndicatorMo;
                this.isBmkField = isBmkField;
            }

            @Override
            public Double eval(ManagedObject aggregatedHoldingMo, ReadOnlyMoSet moSet) {
                // The row id is read through the underlying type's id field and cast to Integer. A
                // non-integer value there would throw ClassCastException.
                Integer id = (Integer) aggregatedHoldingMo.get(TableModels.getUnderlyingType(INSTANCE).getIdField());
                // The lookup key has three parts: the aggregated holding id, the indicator type id
                // and the benchmark flag. The tooltip stringifier builds the same key, so the two
                // must change together.
                Key key = KeyBuilder.init(ClassifiedAggregatIndicatorType.INSTANCE)
                        .set(ClassifiedAggregatIndicatorType.AGGREGATED_HOLDING_ID, id)
                        .set(ClassifiedAggregatIndicatorType.INDICATOR_TYPE_ID, tIndicatorMo.get(TIndicatorTypeType.ID))
                        .set(ClassifiedAggregatIndicatorType.IS_BMK_FIELD, isBmkField)
                        .getKey();
                ManagedObject classifiedAggregatedMo = moSet.findMo(key);
                // When no classified object exists for this row, indicator and flag, the cell is
                // null rather than zero.
                if (classifiedAggregatedMo == null) {
                    return null;
                }
                return classifiedAggregatedMo.get(ClassifiedAggregatIndicatorType.VALUE);
            }

            @Override
            public void visit(OperationVisitor visitor) {
                // do nothing
            }
        }

        /**
         * Shares its simple name with the interface it implements, so the interface is written
         * fully qualified.
         */
        private static class SimpleStringifier implements com.brabetor.core.mo.utils.SimpleStringifier {

            private String name;

            /**
             * The header text is computed once, here, with the locale of the set that built the
             * columns. toString ignores its argument and always returns this stored text. Example:
             * a description "Duration" on a benchmark column gives "Duration_Bmk".
             */
            private SimpleStringifier(boolean isBmkField, ManagedObject indicatorMo, ReadOnlyMoSet moSet) {
                MoDescriptionHandler descriptionHandler = BrabetorMoDescriptionHandler.getInstanceForCurrent(moSet.getCurrentLocale());
                // The description comes from the TIndicatorTypeType stringifier of the locale's
                // description handler, not from the external code.
                MoStringifier moStringifier = descriptionHandler.getStringifier(TIndicatorTypeType.INSTANCE);
                name = moStringifier.toString(indicatorMo, moSet);
                if (isBmkField) {
                    name += BMK_SUFFIX;
                } else {
                    name += PTF_SUFFIX;
                }
            }

            @Override
            public String toString(ReadOnlyMoSet moSet) {
                return name;
            }
        }

        /**
         * Gives the tooltip for one dynamic indicator cell: the translated INDICATOR_DATE label
         * followed by the formatted indicator date of the matching classified object.
         */
        private static class DynamicIndicatorToolTipStringifier implements MoStringifier {

            private final boolean isBmkField;
            private final ManagedObject tIndicatorMo;

            private DynamicIndicatorToolTipStringifier(boolean isBmkField, ManagedObject tIndicatorMo) {
                this.isBmkField = isBmkField;
                this.tIndicatorMo = tIndicatorMo;
            }

            @Override
            public String toString(ManagedObject aggregatedHoldingMo, ReadOnlyMoSet moSet) {
                // A null row gives an empty tooltip instead of an exception.
                if (aggregatedHoldingMo == null) {
                    return "";
                }
                // Builds the same three-part key as DynamicIndicatorOperation, so a tooltip always
                // describes the object whose VALUE the cell shows.
                Integer id = (Integer) aggregatedHoldingMo.get(TableModels.getUnderlyingType(INSTANCE).getIdField());
                Key key = KeyBuilder.init(ClassifiedAggregatIndicatorType.INSTANCE)
                        .set(ClassifiedAggregatIndicatorType.AGGREGATED_HOLDING_ID, id)
                        .set(ClassifiedAggregatIndicatorType.INDICATOR_TYPE_ID, tIndicatorMo.get(TIndicatorTypeType.ID))
                        .set(ClassifiedAggregatIndicatorType.IS_BMK_FIELD, isBmkField)
                        .getKey();
                ManagedObject classifiedAggregatedMo = moSet.findMo(key);
                // A missing classified object or a missing date both yield an empty string, so the
                // tooltip never shows a label without a date.
                if (classifiedAggregatedMo == null) {
                    return "";
                }
                Date date = classifiedAggregatedMo.get(ClassifiedAggregatIndicatorType.INDICATOR_DATE);
                if (date == null) {
                    return "";
                }
                // The label is translated for the set's current locale, and DateUtils formats the
                // date, joined by one space.
                String indicatorDate = ModelDescResource.getResource(moSet.getCurrentLocale())
                        .translate(ClassifiedAggregatIndicatorType.INDICATOR_DATE);
                return  indicatorDate + " " + DateUtils.format(date);
            }
        }
    }

}
