package com.brabetor.tablemodel.restitution.keyrates;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.internaltypology.TXtremCaseType;

/**
 * Static field definitions for the key rates table, covering yield, OAS,
 * duration, spread, Brinson and return fields.
 */
public class AttxKeyRatesTableType {
    /**
     * The builder must be declared before every other static field, because Java runs static
     * initializers in source order and each field below registers itself on it. setNotInDatabase
     * marks the table as not persisted, even though it has a table name.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("AttxKeyRatesTable").setTableName("TABLE_RESTITUTION_KEY_RATES").setNotInDatabase();
    
    /**
     * INSTANCE is taken before any field is registered, so the ObjectType is shared with the
     * builder and picks up later registrations rather than being a finished snapshot. Reading it
     * from another class's static initializer only sees every field once this class has fully
     * initialized.
     */
    public static final ObjectType INSTANCE = builder.getObjectType();
    /**
     * Every field pairs a camelCase property name with an upper-case column name. Renaming either
     * one changes what callers and the table mapping see, so both must stay in step.
     */
    public static final DoubleField DIFF_BEGIN_YIELD_TO_WORST = FieldFactory.init(builder, "diffBeginYieldToWorst", "DIFF_BEGIN_YIELD_TO_WORST").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField PTF_BEGIN_YIELD_TO_WORST = FieldFactory.init(builder, "ptfBeginYieldToWorst", "PTF_BEGIN_YIELD_TO_WORST").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField ABS_END_YIELD_TO_WORST = FieldFactory.init(builder, "absEndYieldToWorst", "ABS_END_YIELD_TO_WORST").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField DIFF_END_YIELD_TO_WORST = FieldFactory.init(builder, "diffEndYieldToWorst", "DIFF_END_YIELD_TO_WORST").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField PTF_END_YIELD_TO_WORST = FieldFactory.init(builder, "ptfEndYieldToWorst", "PTF_END_YIELD_TO_WORST").asDouble(DoubleFormat.PERCENT);
    /**
     * The OAS, LOAS and sector spread families use the BP format, while yield-to-worst uses
     * PERCENT. A new field should copy the format of its family so that displayed units stay
     * consistent.
     */
    public static final DoubleField ABS_BEGIN_OAS = FieldFactory.init(builder, "absBeginOas", "ABS_BEGIN_OAS").asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_BEGIN_OAS = FieldFactory.init(builder, "diffBeginOas", "DIFF_BEGIN_OAS").asDouble(DoubleFormat.BP);
    public static final DoubleField PTF_BEGIN_OAS = FieldFactory.init(builder, "ptfBeginOas", "PTF_BEGIN_OAS").asDouble(DoubleFormat.BP);
    public static final DoubleField ABS_END_OAS = FieldFactory.init(builder, "absEndOas", "ABS_END_OAS").asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_END_OAS = FieldFactory.init(builder, "diffEndOas", "DIFF_END_OAS").asDouble(DoubleFormat.BP);
    public static final DoubleField PTF_END_OAS = FieldFactory.init(builder, "ptfEndOas", "PTF_END_OAS").asDouble(DoubleFormat.BP);
    /**
     * The OAD, OASD, OAC and LOAC families use SIMPLE format with no unit scaling, unlike the
     * spread fields.
     */
    public static final DoubleField PTF_BEGIN_OAD = FieldFactory.init(builder, "ptfBeginOad", "PTF_BEGIN_OAD").asDouble(DoubleFormat.SIMPLE);
    public static final DoubleField PTF_END_OAD = FieldFactory.init(builder, "ptfEndOad", "PTF_END_OAD").asDouble(DoubleFormat.SIMPLE);
    public static final DoubleField PTF_BEGIN_OASD = FieldFactory.init(builder, "ptfBeginOasd", "PTF_BEGIN_OASD").asDouble(DoubleFormat.SIMPLE);
    public static final DoubleField PTF_END_OASD = FieldFactory.init(builder, "ptfEndOasd", "PTF_END_OASD").asDouble(DoubleFormat.SIMPLE);
    public static final DoubleField ABS_BEGIN_LOAS = FieldFactory.init(builder, "absBeginLoas", "ABS_BEGIN_LOAS").asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_BEGIN_LOAS = FieldFactory.init(builder, "diffBeginLoas", "DIFF_BEGIN_LOAS").asDouble(DoubleFormat.BP);
    public static final DoubleField PTF_BEGIN_LOAS = FieldFactory.init(builder, "ptfBeginLoas", "PTF_BEGIN_LOAS").asDouble(DoubleFormat.BP);
    public static final DoubleField ABS_END_LOAS = FieldFactory.init(builder, "absEndLoas", "ABS_END_LOAS").asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_END_LOAS = FieldFactory.init(builder, "diffEndLoas", "DIFF_END_LOAS").asDouble(DoubleFormat.BP);
    public static final DoubleField PTF_END_LOAS = FieldFactory.init(builder, "ptfEndLoas", "PTF_END_LOAS").asDouble(DoubleFormat.BP);
    public static final DoubleField PTF_BEGIN_OAC = FieldFactory.init(builder, "ptfBeginOac", "PTF_BEGIN_OAC").asDouble(DoubleFormat.SIMPLE);
    public static final DoubleField PTF_END_OAC = FieldFactory.init(builder, "ptfEndOac", "PTF_END_OAC").asDouble(DoubleFormat.SIMPLE);
    public static final DoubleField PTF_BEGIN_LOAC = FieldFactory.init(builder, "ptfBeginLoac", "PTF_BEGIN_LOAC").asDouble(DoubleFormat.SIMPLE);
    public static final DoubleField PTF_END_LOAC = FieldFactory.init(builder, "ptfEndLoac", "PTF_END_LOAC").asDouble(DoubleFormat.SIMPLE);
    /**
     * The benchmark fields mirror the portfolio ones in name and format. For yield-to-worst, OAS
     * and LOAS, only the ABS, DIFF and PTF variants are declared above; the BMK variants follow
     * here.
     */
    public static final DoubleField BMK_BEGIN_YIELD_TO_WORST = FieldFactory.init(builder, "bmkBeginYieldToWorst", "BMK_BEGIN_YIELD_TO_WORST").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField BMK_END_YIELD_TO_WORST = FieldFactory.init(builder, "bmkEndYieldToWorst", "BMK_END_YIELD_TO_WORST").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField BMK_BEGIN_OAS = FieldFactory.init(builder, "bmkBeginOas", "BMK_BEGIN_OAS").asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_END_OAS = FieldFactory.init(builder, "bmkEndOas", "BMK_END_OAS").asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_BEGIN_OAD = FieldFactory.init(builder, "bmkBeginOad", "BMK_BEGIN_OAD").asDouble(DoubleFormat.SIMPLE);
    public static final DoubleField BMK_END_OAD = FieldFactory.init(builder, "bmkEndOad", "BMK_END_OAD").asDouble(DoubleFormat.SIMPLE);
    public static final DoubleField BMK_BEGIN_OASD = FieldFactory.init(builder, "bmkBeginOasd", "BMK_BEGIN_OASD").asDouble(DoubleFormat.SIMPLE);
    public static final DoubleField BMK_END_OASD = FieldFactory.init(builder, "bmkEndOasd", "BMK_END_OASD").asDouble(DoubleFormat.SIMPLE);
    public static final DoubleField BMK_BEGIN_LOAS = FieldFactory.init(builder, "bmkBeginLoas", "BMK_BEGIN_LOAS").asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_END_LOAS = FieldFactory.init(builder, "bmkEndLoas", "BMK_END_LOAS").asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_BEGIN_OAC = FieldFactory.init(builder, "bmkBeginOac", "BMK_BEGIN_OAC").asDouble(DoubleFormat.SIMPLE);
    public static final DoubleField BMK_END_OAC = FieldFactory.init(builder, "bmkEndOac", "BMK_END_OAC").asDouble(DoubleFormat.SIMPLE);
    public static final DoubleField BMK_BEGIN_LOAC = FieldFactory.init(builder, "bmkBeginLoac", "BMK_BEGIN_LOAC").asDouble(DoubleFormat.SIMPLE);
    public static final DoubleField BMK_END_LOAC = FieldFactory.init(builder, "bmkEndLoac", "BMK_END_LOAC").asDouble(DoubleFormat.SIMPLE);
    /**
     * The DIFF variants for the duration and convexity families are declared after the BMK block.
     * Declaration order only affects registration order on the builder, not the column names.
     */
    public static final DoubleField DIFF_BEGIN_OAD = FieldFactory.init(builder, "diffBeginOad", "DIFF_BEGIN_OAD").asDouble(DoubleFormat.SIMPLE);
    public static final DoubleField DIFF_END_OAD = FieldFactory.init(builder, "diffEndOad", "DIFF_END_OAD").asDouble(DoubleFormat.SIMPLE);
    public static final DoubleField DIFF_BEGIN_OAC = FieldFactory.init(builder, "diffBeginOac", "DIFF_BEGIN_OAC").asDouble(DoubleFormat.SIMPLE);
    public static final DoubleField DIFF_END_OAC = FieldFactory.init(builder, "diffEndOac", "DIFF_END_OAC").asDouble(DoubleFormat.SIMPLE);
    public static final DoubleField DIFF_BEGIN_LOAC = FieldFactory.init(builder, "diffBeginLoac", "DIFF_BEGIN_LOAC").asDouble(DoubleFormat.SIMPLE);
    public static final DoubleField DIFF_END_LOAC = FieldFactory.init(builder, "diffEndLoac", "DIFF_END_LOAC").asDouble(DoubleFormat.SIMPLE);
    public static final DoubleField DIFF_BEGIN_OASD = FieldFactory.init(builder, "diffBeginOasd", "DIFF_BEGIN_OASD").asDouble(DoubleFormat.SIMPLE);
    public static final DoubleField DIFF_END_OASD = FieldFactory.init(builder, "diffEndOasd", "DIFF_END_OASD").asDouble(DoubleFormat.SIMPLE);
    /**
     * The sector spread set has ABS, PTF, BMK and DIFF variants for both begin and end.
     */
    public static final DoubleField ABS_BEGIN_SECTOR_SPREAD = FieldFactory.init(builder, "absBeginSectorSpread", "ABS_BEGIN_SECTOR_SPREAD").asDouble(DoubleFormat.BP);
    public static final DoubleField PTF_BEGIN_SECTOR_SPREAD = FieldFactory.init(builder, "ptfBeginSectorSpread", "PTF_BEGIN_SECTOR_SPREAD").asDouble(DoubleFormat.BP);
    public static final DoubleField ABS_END_SECTOR_SPREAD = FieldFactory.init(builder, "absEndSectorSpread", "ABS_END_SECTOR_SPREAD").asDouble(DoubleFormat.BP);
    public static final DoubleField PTF_END_SECTOR_SPREAD = FieldFactory.init(builder, "ptfEndSectorSpread", "PTF_END_SECTOR_SPREAD").asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_BEGIN_SECTOR_SPREAD = FieldFactory.init(builder, "bmkBeginSectorSpread", "BMK_BEGIN_SECTOR_SPREAD").asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_END_SECTOR_SPREAD = FieldFactory.init(builder, "bmkEndSectorSpread", "BMK_END_SECTOR_SPREAD").asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_BEGIN_SECTOR_SPREAD = FieldFactory.init(builder, "diffBeginSectorSpread", "DIFF_BEGIN_SECTOR_SPREAD").asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_END_SECTOR_SPREAD = FieldFactory.init(builder, "diffEndSectorSpread", "DIFF_END_SECTOR_SPREAD").asDouble(DoubleFormat.BP);
    /**
     * OVERALL_SRPUSD and SECTOR_SRPUSD are kept as named, in BP format.
     */
    public static final DoubleField OVERALL_SRPUSD = FieldFactory.init(builder, "overallSrpusd", "OVERALL_SRPUSD").asDouble(DoubleFormat.BP);
    public static final DoubleField SECTOR_SRPUSD = FieldFactory.init(builder, "sectorSrpusd", "SECTOR_SRPUSD").asDouble(DoubleFormat.BP);
    /**
     * The Brinson effects and returns are in BP, while the two Brinson weights below are in
     * PERCENT. Mixing these formats when adding a Brinson field would misreport its scale.
     */
    public static final DoubleField BRINSON_ALLOCATION = FieldFactory.init(builder, "brinsonAllocation", "BRINSON_ALLOCATION").asDouble(DoubleFormat.BP);
    public static final DoubleField BRINSON_SELECTION = FieldFactory.init(builder, "brinsonSelection", "BRINSON_SELECTION").asDouble(DoubleFormat.BP);
    public static final DoubleField BRINSON_INTERACTION = FieldFactory.init(builder, "brinsonInteraction", "BRINSON_INTERACTION").asDouble(DoubleFormat.BP);
    public static final DoubleField BRINSON_LEVERAGE = FieldFactory.init(builder, "brinsonLeverage", "BRINSON_LEVERAGE").asDouble(DoubleFormat.BP);
    public static final DoubleField BRINSON_EXCESS_RETURN = FieldFactory.init(builder, "brinsonExcessReturn", "BRINSON_EXCESS_RETURN").asDouble(DoubleFormat.BP);
    public static final DoubleField BRINSON_PTF_RETURN = FieldFactory.init(builder, "brinsonPtfReturn", "BRINSON_PTF_RETURN").asDouble(DoubleFormat.BP);
    public static final DoubleField BRINSON_BMK_RETURN = FieldFactory.init(builder, "brinsonBmkReturn", "BRINSON_BMK_RETURN").asDouble(DoubleFormat.BP);
    public static final DoubleField BRINSON_PTF_WEIGHT = FieldFactory.init(builder, "brinsonPtfWeight", "BRINSON_PTF_WEIGHT").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField BRINSON_BMK_WEIGHT = FieldFactory.init(builder, "brinsonBmkWeight", "BRINSON_BMK_WEIGHT").asDouble(DoubleFormat.PERCENT);
    /**
     * The column name keeps the spelling IS_EFFECT_OVERRIDED. Changing it in either place would
     * break the property-to-column mapping.
     */
    public static final BooleanField IS_EFFECT_OVERRIDED = FieldFactory.init(builder, "isEffectOverrided", "IS_EFFECT_OVERRIDED").asBoolean();
    /**
     * A soft link, unlike the hard asLink used for USER_ID, and nullable, so a row may carry no
     * case.
     */
    public static final LinkField XTREM_CASE = FieldFactory.init(builder, "xtremCase", "XTREM_CASE_ID").setNullAllowed(true).asSoftLink(TXtremCaseType.INSTANCE);
    /**
     * Nullable, so a row can exist without a linked TechUserType user.
     */
    public static final LinkField USER_ID = FieldFactory.init(builder, "userId", "USER_ID").setNullAllowed(true).asLink(TechUserType.INSTANCE);
    /**
     * RUNNING_DATE and APPROVAL_DATE are declared with asDateTime, so they carry a time component
     * and are not just a date.
     */
    public static final DateField RUNNING_DATE = FieldFactory.init(builder, "runningDate", "RUNNING_DATE").asDateTime();
    public static final DateField APPROVAL_DATE = FieldFactory.init(builder, "approvalDate", "APPROVAL_DATE").asDateTime();
    /**
     * The flag is declared with asBoolean and no explicit null or default settings.
     */
    public static final BooleanField NON_VALIDATED_RESULT = FieldFactory.init(builder, "nonValidatedResult", "NON_VALIDATED_RESULT").asBoolean();
    /**
     * This is the only link here declared non-null, so rows built without an explicit portfolio
     * configuration fall back to id 1 of TPortfConfigType.
     */
    public static final LinkField PTF_CONFIG_ID = FieldFactory.init(builder, "ptfConfigId", "PTF_CONFIG_ID").setNullAllowed(false).setDefaultValue(1).asLink(TPortfConfigType.INSTANCE);
    /**
     * The total-return and accounting-effect fields are all in PERCENT format, unlike the BP-based
     * Brinson returns above, even though both sets describe returns.
     */
    public static final DoubleField PTF_NET_TOTAL_RETURN = FieldFactory.init(builder, "ptfNetTotalReturn", "PTF_NET_TOTAL_RETURN").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField PTF_MANAGEMENT_FEES = FieldFactory.init(builder, "ptfManagementFees", "PTF_MANAGEMENT_FEES").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField PTF_GROSS_TOTAL_RETURN = FieldFactory.init(builder, "ptfGrossTotalReturn", "PTF_GROSS_TOTAL_RETURN").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField PTF_ACCOUNTING_EFFECT = FieldFactory.init(builder, "ptfAccountingEffect", "PTF_ACCOUNTING_EFFECT").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField BMK_GROSS_TOTAL_RETURN = FieldFactory.init(builder, "bmkGrossTotalReturn", "BMK_GROSS_TOTAL_RETURN").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField BMK_ACCOUNTING_EFFECT = FieldFactory.init(builder, "bmkAccountingEffect", "BMK_ACCOUNTING_EFFECT").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField EXCESS_GROSS_TOTAL_RETURN = FieldFactory.init(builder, "excessGrossTotalReturn", "EXCESS_GROSS_TOTAL_RETURN").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField EXCESS_ACCOUNTING_EFFECT = FieldFactory.init(builder, "excessAccountingEffect", "EXCESS_ACCOUNTING_EFFECT").asDouble(DoubleFormat.PERCENT);

}
