/*
 * Declares the metamodel for stored asset-breakdown result rows in table ASSET_ALLOCATION_RESULT:
 * one static builder collects every field definition, INSTANCE exposes the resulting object type,
 * and a static block finishes it with a key, indexes and purge support. Java runs static
 * initializers in textual order, so the builder must stay declared before INSTANCE and every
 * field, and the static block, placed after all fields, can rely on them being set. Each row links
 * to a portfolio and a date and carries a slot position, a row index, portfolio and benchmark
 * measures, and eight level name/code pairs.
 */
package com.brabetor.metamodel.functions.assetbreakdown;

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
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.metamodel.metadescription.DocCategory;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.treatments.repository.purge.PurgeInfo;
import com.brabetor.treatments.repository.reporting.PurgeAssetBreakdownTreatmentType;

public class AssetBreakdownResultType {

    /**
     * Declared first because every field initializer below passes it to FieldFactory.init; moving
     * it lower would hand those calls a null builder. asDocumentable files the type under
     * DocCategory.RESULTS.
     */
    private static final ObjectTypeBuilder builder =
            new ObjectTypeBuilder("AssetBreakdownResult").setTableName("ASSET_ALLOCATION_RESULT").asDocumentable(DocCategory.RESULTS);

    /**
     * Public handle to the type; the static block registers purge data on it after the fields and
     * indexes are set up.
     */
    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * Surrogate identifier stored in ASSET_ALLOCATION_ID and made the key in the static block;
     * several Java names here differ from their columns, for example the portfolio* fields map to
     * ATPTF_* columns.
     */
    public static final LongField ID = FieldFactory.init(builder, "id", "ASSET_ALLOCATION_ID")
            .setNullAllowed(false).asLong();

    public static final LinkField PORTFOLIO_ID = FieldFactory.init(builder, "portfolio", "ATPTF_ID").asLink(PortfolioType.INSTANCE);

    public static final DateField ASSET_ALLOCATION_DATE = FieldFactory.init(builder, "assetAllocationDate", "ASSET_ALLOCATION_DATE")
            .setNullAllowed(false).asDate();

    /**
     * Slot position and row index are both required and both part of the unique index, so several
     * rows can share a portfolio, date and slot as long as ROW_INDEX differs.
     */
    public static final IntegerField SLOT_POSITION = FieldFactory.init(builder, "slotPosition", "SLOT_POSITION")
            .setNullAllowed(false).asInteger();

    public static final IntegerField ROW_INDEX = FieldFactory.init(builder, "rowIndex", "ROW_INDEX")
            .setNullAllowed(false).asInteger();

    /**
     * Built with asModificationDate instead of asDate, unlike the other date fields in this type.
     */
    public static final DateField MODIF_DATE = FieldFactory.init(builder, "modifDate", "MODIF_DATE").asModificationDate();

    public static final BooleanField IS_IMPORTED = FieldFactory.init(builder, "isImported", "IS_IMPORTED")
            .setNullAllowed(false).asBoolean();

    public static final StringField PORTFOLIO_NAME = FieldFactory.init(builder, "portfolioName", "ATPTF_NAME").asString(80);

    public static final StringField BENCHMARK_NAME = FieldFactory.init(builder, "benchmarkName", "BENCHMARK_NAME").asString(80);

    /**
     * Weights use the PERCENT format, durations use SimpleDoubleFormat(2), and value and exposure
     * fall back to the plain asDouble() default.
     */
    public static final DoubleField PORTFOLIO_WEIGHT = FieldFactory.init(builder,  "portfolioWeight", "ATPTF_WEIGHT").asDouble(DoubleFormat.PERCENT);

    public static final DoubleField PORTFOLIO_EXPO_WEIGHT = FieldFactory.init(builder,  "portfolioExpoWeight", "ATPTF_EXPO_WEIGHT").asDouble(DoubleFormat.PERCENT);

    public static final DoubleField PORTFOLIO_DURATION = FieldFactory.init(builder, "portfolioDuration", "ATPTF_DURATION").asDouble(new DoubleFormat.SimpleDoubleFormat(2));

    public static final DoubleField PORTFOLIO_MODIFIED_DURATION = FieldFactory.init(builder, "portfolioModifiedDuration","ATPTF_MODIFIED_DURATION").asDouble(new DoubleFormat.SimpleDoubleFormat(2));

    public static final DoubleField PORTFOLIO_VALUE = FieldFactory.init(builder, "portfolioValue", "ATPTF_VALUE").asDouble();

    public static final DoubleField PORTFOLIO_EXPOSURE = FieldFactory.init(builder, "portfolioExposure", "ATPTF_EXPOSURE").asDouble();

    public static final DoubleField BENCHMARK_WEIGHT = FieldFactory.init(builder,  "benchmarkWeight", "BENCHMARK_WEIGHT").asDouble(DoubleFormat.PERCENT);

    public static final DoubleField BENCHMARK_DURATION = FieldFactory.init(builder, "benchmarkDuration", "BENCHMARK_DURATION").asDouble(new DoubleFormat.SimpleDoubleFormat(2));

    public static final DoubleField BENCHMARK_MODIFIED_DURATION = FieldFactory.init(builder,"benchmarkModifiedDuration", "BENCHMARK_MODIFIED_DURATION").asDouble(new DoubleFormat.SimpleDoubleFormat(2));

    public static final DateField HOLDING_DATE = FieldFactory.init(builder, "holdingDate", "HOLDING_DATE").asDate();

    /**
     * Limited to three characters; because this field is in the unique index, the same slot rows
     * can exist once per language code.
     */
    public static final StringField LANGUAGE_ISO_CODE = FieldFactory.init(builder, "isoCode", "LANGUAGE_ISO_CODE").asString(3);

    public static final StringField SLOT_NAME = FieldFactory.init(builder, "slotName", "SLOT_NAME").asString(255);

    public static final StringField LABEL = FieldFactory.init(builder, "label", "LABEL").asString(255);

    /**
     * Unlike the other string fields here, no length is passed to asString.
     */
    public static final StringField ASSET_BREAKDOWN_TYPE = FieldFactory.init(builder, "assetBreakdownType", "ASSET_ALLOCATION_TYPE").asString();

    /**
     * Required, and the only field in this type given a default value (FALSE).
     */
    public static final BooleanField  IS_INDICATORS_COMPUTED = FieldFactory.init(builder, "isIndicatorsComputed", "IS_INDICATORS_COMPUTED")
                                                                           .setNullAllowed(false).setDefaultValue(Boolean.FALSE).asBoolean();
    /**
     * Eight name/code pairs follow, names capped at 255 characters and codes at 20; adding a level
     * means adding both a name and a code field in the same pattern.
     */
    public static final StringField LEVEL_NAME_1 = FieldFactory.init(builder, "levelName1", "LEVEL_NAME_1").asString(255);

    public static final StringField LEVEL_CODE_1 = FieldFactory.init(builder, "levelCode1", "LEVEL_CODE_1").asString(20);

    public static final StringField LEVEL_NAME_2 = FieldFactory.init(builder, "levelName2", "LEVEL_NAME_2").asString(255);

    public static final StringField LEVEL_CODE_2 = FieldFactory.init(builder, "levelCode2", "LEVEL_CODE_2").asString(20);

    public static final StringField LEVEL_NAME_3 = FieldFactory.init(builder, "levelName3", "LEVEL_NAME_3").asString(255);

    public static final StringField LEVEL_CODE_3 = FieldFactory.init(builder, "levelCode3", "LEVEL_CODE_3").asString(20);

    public static final StringField LEVEL_NAME_4 = FieldFactory.init(builder, "levelName4", "LEVEL_NAME_4").asString(255);

    public static final StringField LEVEL_CODE_4 = FieldFactory.init(builder, "levelCode4", "LEVEL_CODE_4").asString(20);

    public static final StringField LEVEL_NAME_5 = FieldFactory.init(builder, "levelName5", "LEVEL_NAME_5").asString(255);

    public static final StringField LEVEL_CODE_5 = FieldFactory.init(builder, "levelCode5", "LEVEL_CODE_5").asString(20);

    public static final StringField LEVEL_NAME_6 = FieldFactory.init(builder, "levelName6", "LEVEL_NAME_6").asString(255);

    public static final StringField LEVEL_CODE_6 = FieldFactory.init(builder, "levelCode6", "LEVEL_CODE_6").asString(20);

    public static final StringField LEVEL_NAME_7 = FieldFactory.init(builder, "levelName7", "LEVEL_NAME_7").asString(255);

    public static final StringField LEVEL_CODE_7 = FieldFactory.init(builder, "levelCode7", "LEVEL_CODE_7").asString(20);

    public static final StringField LEVEL_NAME_8 = FieldFactory.init(builder, "levelName8", "LEVEL_NAME_8").asString(255);

    public static final StringField LEVEL_CODE_8 = FieldFactory.init(builder, "levelCode8", "LEVEL_CODE_8").asString(20);

    /**
     * Stored with asDateTime, unlike the date-only fields above.
     */
    public static final DateField RUNNING_DATE = FieldFactory.init(builder, "runningDate", "RUNNING_DATE").asDateTime();

    /**
     * Optional soft link to TechUserType, the only soft link in this type; PORTFOLIO_ID uses
     * asLink instead.
     */
    public static final LinkField USER_ID = FieldFactory.init(builder, "userId", "USER_ID").setNullAllowed(true).asSoftLink(TechUserType.INSTANCE);

    static {
        // Runs after every field initializer, so ID and the index columns are already non-null
        // here.
        builder.addKey(ID);
        builder.createIndexFromPk();
        // Unique over portfolio, date, slot position, language and row index: for example two rows
        // for portfolio 7, the same date, slot 2 and language "en" must differ in ROW_INDEX, such
        // as 0 and 1, or the second row breaks the index.
        builder.createIndexUnique("AA_RESULT_IDX1").add(PORTFOLIO_ID)
                                                   .add(ASSET_ALLOCATION_DATE)
                                                   .add(SLOT_POSITION)
                                                   .add(LANGUAGE_ISO_CODE)
                                                   .add(ROW_INDEX);

        // Registers purge support under PurgeInfo.ID; the lambda ignores its configId argument and
        // builds the purge treatment from the portfolio id and period alone.
        INSTANCE.registerAdditionalData(PurgeInfo.ID, new PurgeInfo("AssetAllocationPurge",
                (ptfId, configId, period) -> PurgeAssetBreakdownTreatmentType.createTreatmentMo(ptfId, period)));
    }

}
