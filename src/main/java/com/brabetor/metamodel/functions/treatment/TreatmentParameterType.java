/*
 * Defines the system metamodel type for treatment parameters, stored in table TREATMENT_PARAM. A
 * single shared builder collects the field definitions, then the static block sets the key, index,
 * naming field and deferred translation setup. It also triggers creation of the default instances
 * and registers CODE as the functional key. ParamMo constructors build writable objects of this
 * type and add each one to that builder. The int constants at the end are compile-time constants:
 * Java inlines them, so they are usable before this class's static initialiser runs.
 */
package com.brabetor.metamodel.functions.treatment;

import com.brabetor.core.metamodel.FunctionalKeyUtils;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.metamodel.metadescription.DocCategory;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.reporting.template.RepListOfValueType;
import com.brabetor.metamodel.reporting.template.TPromptTypeType;

public class TreatmentParameterType {
    /**
     * Every static field initialiser, the static block and every ParamMo constructor use this
     * builder. Java runs static initialisers in textual order, so the builder must stay the first
     * static declaration; if it moved below a field, that field's initialiser would see null.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TreatmentParameter")
            .setTableName("TREATMENT_PARAM")
            .setAsSystem()
            .asDocumentable(DocCategory.PROCESSES);

    /**
     * The object type is taken from the builder before any field is declared. Fields added
     * afterwards through the same builder still belong to it, and each ParamMo passes it to its
     * superclass.
     */
    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * This is the non-null primary key, registered by addKey in the static block. Every ParamMo
     * constructor sets it, so each instance needs a distinct paramId.
     */
    public static final IntegerField ID = FieldFactory.init(builder,"parameterId", "PARAM_ID")
            .setNullAllowed(false)
            .asInteger();
    public static final StringField DESCRIPTION = FieldFactory.init(builder,"parameterDescription", "PARAM_DESCRIPTION")
            .asString(80);
    /**
     * TYPE and the other private fields can be set only from this class. TYPE, the table and
     * column names and the prompt type are filled only by the thirteen-argument ParamMo
     * constructor.
     */
    private static final IntegerField TYPE = FieldFactory.init(builder,"parameterType", "PARAM_TYPE_ID").asInteger();
    private static final StringField PARAMETER_TABLE_NAME = FieldFactory.init(builder,"parameterTableName", "PARAM_TABLE_NAME").asString(80);
    private static final StringField PARAMETER_COLUMN_NAME = FieldFactory.init(builder,"parameterColumnName", "PARAM_COL_NAME").asString(80);
    private static final BooleanField PARAMETER_MULTI_LANG = FieldFactory.init(builder,"parameterMultiLang", "PARAM_IS_MULTI_LANG").asBoolean();
    private static final IntegerField PARAMETER_PROMPT_TYPE = FieldFactory.init(builder,"parameterPromptType", "PARAM_PROMPT_TYPE").asInteger();
    public static final StringField JAVA_TYPE = FieldFactory.init(builder,"parameterJavaType", "PARAM_JAVA_TYPE").asString();
    public static final StringField CODE = FieldFactory.init(builder,"parameterCode", "PARAM_CODE").asString(80);
    public static final StringField TECH_CODE = FieldFactory.init(builder,"parameterTechCode", "PARAM_TECH_CODE").asString(255);
    /**
     * The two short ParamMo constructors always set this and PARAMETER_MULTI_LANG to FALSE. Only
     * the full constructor takes them from its arguments, which may be null.
     */
    private static final BooleanField PARAMETER_OUTPUT = FieldFactory.init(builder,"parameterOutput", "PARAM_IS_OUTPUT").asBoolean();
    private static final StringField PARAMETER_COL_NAME_PK = FieldFactory.init(builder,"parameterColNamePk", "PARAM_COL_NAME_PK").asString(80);
    /**
     * This nullable link to ResultSetFormatTypeType is filled only by the full ParamMo
     * constructor, which passes an Integer id.
     */
    public static final LinkField FORMAT_ID = FieldFactory.init(builder,"formatId", "FORMAT_ID")
            .setNullAllowed(true)
            .asLink(ResultSetFormatTypeType.INSTANCE);
    /**
     * This nullable link to a reporting list of values is never set by any ParamMo constructor
     * shown here.
     */
    public static final LinkField LOV_ID = FieldFactory.init(builder,"lovId", "LIST_OF_VALUE_ID")
            .setNullAllowed(true)
            .asLink(RepListOfValueType.INSTANCE);
    /**
     * The builder is given FALSE as the default, and none of the ParamMo constructors sets this
     * field.
     */
    public static final BooleanField IS_MULTI_VALUE = FieldFactory.init(builder,"isMultiValue", "IS_MULTI_VALUE")
            .setNullAllowed(true)
            .setDefaultValue(Boolean.FALSE)
            .asBoolean();
    /**
     * This is a link to TPromptTypeType, separate from the private integer PARAMETER_PROMPT_TYPE
     * column. Unlike FORMAT_ID and LOV_ID, no setNullAllowed call is made on it.
     */
    public static final LinkField PROMPT_TYPE_ID = FieldFactory.init(builder,"promptTypeId", "PROMPT_TYPE_ID")
            .asLink(TPromptTypeType.INSTANCE);

    static {
        // The key must be declared before createIndexFromPk, which builds its index from the key
        // just added.
        builder.addKey(ID);
        builder.createIndexFromPk();
        // CODE serves both as the naming field here and as the functional key registered at the
        // end of the block.
        TypeStringifiers.setNamingField(builder, CODE);

        // The lambda is handed to postInit, so TreatmentParameterLgType.INSTANCE and its fields
        // are read only when that callback runs, not during this static block. Only NAME and
        // DESCRIPTION get translations.
        builder.postInit(() -> builder
                .createLg(TreatmentParameterLgType.INSTANCE)
                .translateName(TreatmentParameterLgType.NAME)
                .translate(DESCRIPTION, TreatmentParameterLgType.DESCRIPTION)
        );

        // These calls come after every field declaration and after the key, index and naming
        // setup. Instances created from here therefore find all fields and the key already defined
        // on the builder.
        TreatmentParameterInstances.initialiseDefaultMos();
        TreatmentParameterOtherInstances.initialiseDefaultMos();
        // CODE is registered as the functional key only after the default instances have been
        // initialised.
        FunctionalKeyUtils.registerFunctionalKey(INSTANCE, CODE);
    }

    /**
     * Writable object of this type whose constructors fill the fields and then register the object
     * with the shared builder.
     */
    public static class ParamMo extends WritableManagedObject {

        /**
         * The short form fills only ID, CODE and TECH_CODE and forces both flags to FALSE.
         * Description, Java type, format and the other fields stay unset; for example, new
         * ParamMo(500, code, tech) has no FORMAT_ID.
         */
        public ParamMo(int paramId, String paramCode, String paramTechCode) {
            super(INSTANCE);
            set(ID, paramId);
            set(CODE, paramCode);
            set(TECH_CODE, paramTechCode);
            set(PARAMETER_OUTPUT, Boolean.FALSE);
            set(PARAMETER_MULTI_LANG, Boolean.FALSE);
            // The object is added only after all set calls, so the builder receives it fully
            // filled.
            builder.add(this);
        }

        /**
         * Same fields as the three-argument form, plus an English and a French name, each stored
         * as a TreatmentParameterLgType.LgMo keyed by the same paramId.
         */
        public ParamMo(int paramId, String paramCode, String paramTechCode, String nameEn, String nameFr) {
            super(INSTANCE);
            set(ID, paramId);
            set(CODE, paramCode);
            set(TECH_CODE, paramTechCode);
            set(PARAMETER_OUTPUT, Boolean.FALSE);
            set(PARAMETER_MULTI_LANG, Boolean.FALSE);
            builder.add(this);
            // The translation objects are created after this parameter is added to the builder.
            // They are not kept in any variable here.
            new TreatmentParameterLgType.LgMo(paramId, "en", nameEn);
            new TreatmentParameterLgType.LgMo(paramId, "fr", nameFr);

        }

        /**
         * The full form copies every argument as given, nulls included, into the matching field.
         * Here the output and multi-language flags are not forced to FALSE, and FORMAT_ID gets its
         * id as an Integer.
         */
        public ParamMo(Integer paramId, Integer formatId, String paramCode, String paramTechCode,
                       String paramDescription, String paramJavaType, Boolean paramIsOutput,
                       Boolean paramIsMultiLang, String paramTableName, String paramColName,
                       String paramColNamePk, Integer paramPromptType, Integer paramTypeId) {
            super(INSTANCE);
            set(ID, paramId);
            set(FORMAT_ID, formatId);
            set(CODE, paramCode);
            set(TECH_CODE, paramTechCode);
            set(DESCRIPTION, paramDescription);
            set(JAVA_TYPE, paramJavaType);
            set(PARAMETER_OUTPUT, paramIsOutput);
            set(PARAMETER_MULTI_LANG, paramIsMultiLang);
            set(PARAMETER_TABLE_NAME, paramTableName);
            set(PARAMETER_COLUMN_NAME, paramColName);
            set(PARAMETER_COL_NAME_PK, paramColNamePk);
            set(PARAMETER_PROMPT_TYPE, paramPromptType);
            set(TYPE, paramTypeId);
            builder.add(this);
        }

        /**
         * Returns the ID value as an Integer, read back through get.
         */
        public Integer getId() {
            return get(ID);
        }
    }

    // All types of parameters
    public final static int
            PTF = 500,
            PTF_LOT = PTF + 1,
            CALCUL_DATE = PTF_LOT + 1,
            BEGIN_DATE = CALCUL_DATE + 1,
            END_DATE = BEGIN_DATE + 1,
            FREQUENCY = END_DATE + 1,
            BENCHMARK = FREQUENCY + 1,
            BENCHMARK_LOT = BENCHMARK + 1,
            INDEX = BENCHMARK_LOT + 1,
            INSTRUMENT = INDEX + 1,
            INSTRUMENT_LOT = INSTRUMENT + 1,
            ASSET_BREAKDOWN_SETTING = INSTRUMENT_LOT + 1,
            SETTING_GROUP = ASSET_BREAKDOWN_SETTING + 1,
            REP_AUDIT = SETTING_GROUP + 1,
            TREATMENT_DEFINITION = REP_AUDIT + 1,
            DI_FORMAT = TREATMENT_DEFINITION + 1,
            DI_STREAM = DI_FORMAT + 1,
            DI_SESSION = DI_STREAM + 1,
            YIELD_CURVE = DI_SESSION + 1,
            YIELD_CURVE_LOT = YIELD_CURVE + 1,
            SEQUENCE = YIELD_CURVE_LOT + 1,
            INSPECTION_TYPE = SEQUENCE + 1,
            CLASSIFICATION = INSPECTION_TYPE + 1,
            ADDITIONNAL_PROCESS_ID = CLASSIFICATION + 1,
            ADDITIONNAL_VALUES = ADDITIONNAL_PROCESS_ID + 1,
            INCLUDE_BENCHMARK = ADDITIONNAL_VALUES + 1,
            STEP_ID = INCLUDE_BENCHMARK + 1,
            REMAKE_CALCULATION = STEP_ID + 1,
            ELEMENTARY_CALCUL = REMAKE_CALCULATION + 1,
            PEER_GROUP_CALCULATION = ELEMENTARY_CALCUL + 1,
            PERIODS = PEER_GROUP_CALCULATION + 1,
            CONFIG = PERIODS + 2,
            FIA_RESULT = CONFIG + 1,
            ELEMENTARY_RESULTS = FIA_RESULT + 1,
            LAUNCH_TOTAL_RETURN = ELEMENTARY_RESULTS + 1,
            LAUNCH_STATISTICS = LAUNCH_TOTAL_RETURN + 1,
            LAUNCH_KIID = 5360,
            ONLY_ERROR = LAUNCH_STATISTICS + 1,
            IS_SIMULATION = ONLY_ERROR + 1,
            DI_FORMAT_CONTENT = IS_SIMULATION + 1,
            KEEP_STATS = DI_FORMAT_CONTENT + 1,
            CURVE_TYPES = KEEP_STATS + 1,
            NO_STATISTICS = CURVE_TYPES + 1,
            LANGUAGE = NO_STATISTICS + 1,
            CALCUL_PARAMETERS = LANGUAGE + 1,
            WITH_AUDIT = CALCUL_PARAMETERS + 1,
            PROCESS = WITH_AUDIT + 1,
            INDEX_CLASSES = PROCESS + 1,
            REP_AUDIT_DETAILS = INDEX_CLASSES + 1,
            CURVE_TYPE = REP_AUDIT_DETAILS + 1,
            ENTITY = CURVE_TYPE+1,
            ENTITY_TYPE = ENTITY+1,
            ACTORS = ENTITY_TYPE+1,
            CURRENCY = ACTORS+1,
            INDEX_LOT = CURRENCY+1,
            ONLY_NEW_INSTRUMENT = INDEX_LOT + 1,
            REP_TEMPLATE = ONLY_NEW_INSTRUMENT +1,
            CALCULATION_STEP_ID = REP_TEMPLATE + 1,
            WHAT_IF_ENABLED = CALCULATION_STEP_ID + 1,
            OPTIM_ENTITY = WHAT_IF_ENABLED + 1,

    BLOCK_SIZE = OPTIM_ENTITY + 1,
    FIRM = BLOCK_SIZE + 1,
    GIPS_COMPOSITE = FIRM + 1,
    WITH_CHILDREN = GIPS_COMPOSITE + 1,

    ASSIMIL_INDEX = WITH_CHILDREN+1,
    INSTRUMENT_DEST = ASSIMIL_INDEX +1,
    PROCESS_CODE = INSTRUMENT_DEST + 1,
    CHECK_INCLUDE_NON_FEE_PAYING = PROCESS_CODE + 1,
    EXECUTION_DATE = CHECK_INCLUDE_NON_FEE_PAYING + 1,
    DELETE_ALL_RESULTS = EXECUTION_DATE +1,
    GIPS_COMPOSITE_LOT = DELETE_ALL_RESULTS +1,
    USER = GIPS_COMPOSITE_LOT + 1,

    THRESHOLD = USER + 1,
    WF_PURGE_EXEC = THRESHOLD + 1,
    WF_PURGE_KPI = WF_PURGE_EXEC + 1,
    PURGE_TOTAL_RETURN = WF_PURGE_KPI + 1,
    PURGE_STATISTICS = PURGE_TOTAL_RETURN + 1,
    PURGE_KIID = PURGE_STATISTICS + 1,

    INDICATORS = PURGE_STATISTICS +2,
    USE_HEAD_STOCK_CHARACTERISTICS = INDICATORS+1,
    TREATMENT_ENABLED = USE_HEAD_STOCK_CHARACTERISTICS +1,
    IMPACT_ANALYSIS_ID = TREATMENT_ENABLED+1,

    FOR_WORKFLOW = IMPACT_ANALYSIS_ID + 1,

    RETURN_TYPE = FOR_WORKFLOW + 1,
    LAUNCH_RESULT_RESOLVER = RETURN_TYPE + 1,
    DATA_PROVIDER = LAUNCH_RESULT_RESOLVER+1,
    ALLOW_PARALLEL_RUNS = DATA_PROVIDER + 1,
    ELEMENTARY_RESULTS_SAVE_TYPE = ALLOW_PARALLEL_RUNS + 1,
    DE_FORMAT_ID = ELEMENTARY_RESULTS_SAVE_TYPE + 1,
    DE_PROMPTS = DE_FORMAT_ID + 1,
    DELIVERY_TYPE = DE_PROMPTS + 1,
    DELIVERY = DELIVERY_TYPE + 1,
    DE_TIMEOUT = DELIVERY + 1,
    DE_MAX_ROW = DE_TIMEOUT + 1,
    FILE_NAME = DE_MAX_ROW + 1,
    FILE_PATH = FILE_NAME + 1,
    DATA_CONTROL_GENERIC_RULE = FILE_PATH + 1,
    DATA_CONTROL_TEMPLATE = DATA_CONTROL_GENERIC_RULE + 1,
    IS_VINTAGE = DATA_CONTROL_TEMPLATE + 1,
    LIFE_PERIODS_MODE = IS_VINTAGE + 1,
    IS_INSTRUMENT_DATA_IMPORT = LIFE_PERIODS_MODE + 1,
    USE_PERIODS_SETTING = IS_INSTRUMENT_DATA_IMPORT + 1,
    PERIODS_LOT = USE_PERIODS_SETTING + 1,
    PERIODS_SETTING = PERIODS_LOT + 1,
    MULTI_DATES = PERIODS_SETTING + 1,

    CHECK_TYPE = MULTI_DATES + 1,

    BENCHMARK_REFERENCE = CHECK_TYPE + 1,

    RETURN_SETTING = BENCHMARK_REFERENCE + 1,

    CURRENCY_LOT = RETURN_SETTING + 2,

    CALENDAR = CURRENCY_LOT + 1,
    MULTIPLE_INSTRUMENT_IDS = CALENDAR + 1,
    ENTITY_TYPES = MULTIPLE_INSTRUMENT_IDS + 1, // ENTITY_TYPE is already taken
    ONLY_MODIFIED_INSTRUMENT_SCOPE = ENTITY_TYPES + 1,
    PROCESS_PRIMARY_SOURCES = ONLY_MODIFIED_INSTRUMENT_SCOPE + 1,
    MIXED_SOURCE_IDS = PROCESS_PRIMARY_SOURCES + 1,
    PROCESS_ALL_MIXED_SOURCES = MIXED_SOURCE_IDS + 1,
    FIRST_BUCKET_INSTRUMENT = PROCESS_ALL_MIXED_SOURCES + 1,
    LAST_BUCKET_INSTRUMENT = FIRST_BUCKET_INSTRUMENT+1,
    PREVIOUS_INTEGRATION_DATE = LAST_BUCKET_INSTRUMENT + 1,

    MONTH_END_INCLUDED = PREVIOUS_INTEGRATION_DATE + 2,
    YEAR_END_INCLUDED = MONTH_END_INCLUDED + 1,
    VIEW_SECURITIES = YEAR_END_INCLUDED + 1,
    ACCEPT_CALENDAR_GENERATION_GAP = VIEW_SECURITIES + 1,
    PURGE_HOLIDAY_CALENDARS = ACCEPT_CALENDAR_GENERATION_GAP + 1,

    TYPE_ID = PURGE_HOLIDAY_CALENDARS + 1,
    ANNUALISED_RESULTS = TYPE_ID + 1,

    CONFIGURATIONS = ANNUALISED_RESULTS + 1,

    JSON_PARAMETERS = CONFIGURATIONS + 4,
    DATA_CONTROL_TEMPLATE_CODE = JSON_PARAMETERS + 1;
}
