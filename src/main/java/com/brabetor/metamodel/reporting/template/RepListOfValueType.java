/*
 * Declares the report list-of-values table and seeds the built-in SQL lists. Each row names a
 * table or a linked query, plus the column to display and the column to keep as the value. A
 * private constructor fills a fixed pattern for each seeded row: type SQL, name equal to the code,
 * no table name, and a query id taken from RepQueryType. CODE is both the functional key and the
 * code field, and NAME is the naming field, so seeded codes must stay distinct. Seeding comes
 * after the key setup, so rows are added only once the type is fully described.
 */
package com.brabetor.metamodel.reporting.template;

import com.brabetor.core.metamodel.FunctionalKeyUtils;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.reporting.input.RepQueryType;

import static com.brabetor.core.metamodel.builders.FieldFactory.init;

public class RepListOfValueType {
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("RepListOfValue").setTableName("REP_LIST_OF_VALUE");

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = init(builder, "id", "LIST_OF_VALUE_ID").setNullAllowed(false).asInteger();

    public static final StringField NAME = init(builder, "name", "NAME").setNullAllowed(false).asString(255);

    /**
     * CODE is declared with length 40. The longest seeded code,
     * "LOV_PORTF_CONFIGURATION_ASSET_BREAKDOWN", has 39 characters, so new codes need to stay
     * within that limit.
     */
    public static final StringField CODE = init(builder, "code", "CODE").setNullAllowed(false).asString(40);

    public static final StringField DESCRIPTION = init(builder, "description", "DESCRIPTION").setNullAllowed(true).asText();

    /**
     * None of these three fields calls setNullAllowed. Seeded rows set TABLE_NAME to null and fill
     * QUERY_ID instead.
     */
    public static final StringField TABLE_NAME = init(builder, "tableName", "TABLE_NAME").asString(255);
    public static final StringField DISPLAY_COLUMN_NAME = init(builder, "displayColumnName", "DISPLAY_COLUMN_NAME")
            .asString(255);
    public static final StringField VALUE_COLUMN_NAME = init(builder, "valueColumnName", "VALUE_COLUMN_NAME")
            .asString(255);

    /**
     * New rows default to STANDARD_TYPE_ID; the seeded rows override it with SQL_TYPE_ID in the
     * constructor below.
     */
    public static final LinkField TYPE = init(builder, "type", "TYPE").setDefaultValue(TListOfValueTypeType.STANDARD_TYPE_ID)
            .asLink(TListOfValueTypeType.INSTANCE);
    /**
     * QUERY_ID may be null, but every seeded row below sets it from a RepQueryType constant.
     */
    public static final LinkField QUERY_ID = init(builder, "query", "QUERY_ID").setNullAllowed(true).asLink(RepQueryType.INSTANCE);

    static {
        builder.addKey(ID);
        builder.createIndexFromPk();

        TypeStringifiers.setNamingField(builder, NAME);
        TypeStringifiers.setCodeField(builder, CODE);

        // Registering CODE as the functional key means two rows with the same code, seeded or
        // added later, would share one functional key.
        FunctionalKeyUtils.registerFunctionalKey(INSTANCE, CODE);
    }

    /**
     * Because it is private, only this class can create these seeded SQL rows. The same code
     * string fills both NAME and CODE.
     */
    private static class MoLovType extends WritableManagedObject {
        /**
         * Arguments come in the order id, query id, code, description, display column, value
         * column. For -120, DISPLAY_COLUMN_NAME is BENCH_NAME and VALUE_COLUMN_NAME is BENCH_CODE;
         * swapping the last two arguments swaps those columns.
         */
        private MoLovType(Integer id, Integer queryId, String code, String description, String displayName, String valueColumn) {
            super(INSTANCE);
            set(ID, id);
            set(TYPE, TListOfValueTypeType.SQL_TYPE_ID);
            set(QUERY_ID, queryId);
            set(NAME, code);
            set(CODE, code);
            set(DESCRIPTION, description);
            set(TABLE_NAME, null);
            set(DISPLAY_COLUMN_NAME, displayName);
            set(VALUE_COLUMN_NAME, valueColumn);

            // Adding the row to the builder inside the constructor is what seeds it; the static
            // block below discards the created objects.
            builder.add(this);
        }
    }

    static {
        // Seeded ids are negative, between -100 and -125, and -113 is not used by these rows. Each
        // code must differ from the others because CODE is the functional key.
        new MoLovType(-100, RepQueryType.PORTF_QUERY_SQL, "LOV_PORTF_CODE", "Portfolio Code/Portfolio Name List of Values",
                "PORTF_NAME", "PORTF_CODE");
        new MoLovType(-101, RepQueryType.PORTF_SHARE_QUERY_SQL, "LOV_PORTF_SHARE",
                "Portfolio Share Class Code/Portfolio Share Class Name List of Values", "PSH_NAME", "PSH_CODE");
        new MoLovType(-102, RepQueryType.COMPOSITE_QUERY_SQL, "LOV_COMPOSITE_CODE", "Composite Code/Composite Name List of Values",
                "PORTF_NAME", "PORTF_CODE");
        new MoLovType(-103, RepQueryType.PORTF_CONFIG_QUERY_SQL, "LOV_PORTF_CONFIGURATION",
                "Portfolio Configuartion Code/Portfolio Configuration Name List of Values", "EXT_NAME", "EXT_CODE");
        new MoLovType(-104, RepQueryType.REPORTING_CURRENCIES_COMPOSITE_QUERY_SQL, "LOV_REPORTING_CURRENCIES_COMPOSITE",
                "Reporting Currencies Code/Name of Composite List of Values", "EXT_NAME", "EXT_CODE");
        // -105 takes ID as its value column rather than a code column.
        new MoLovType(-105, RepQueryType.SLOT_COMPOSITE_QUERY_SQL, "LOV_SLOT_COMPOSITE", "Slot Defined of Composite List of Values",
                "EXT_NAME", "ID");
        new MoLovType(-106, RepQueryType.PORTF_FIXED_INCOME_CONFIG_QUERY_SQL, "LOV_PORTF_FIXED_INCOME_CONFIGURATION",
                "Portfolio Fixed Income Configuration Code/Name List of Values", "EXT_NAME", "EXT_CODE");
        new MoLovType(-107, RepQueryType.PORTF_EQUITY_CONFIG_QUERY_SQL, "LOV_PORTF_EQUITY_CONFIGURATION",
                "Portfolio Equity Configuration Code/Name List of Values", "EXT_NAME", "EXT_CODE");
        new MoLovType(-108, RepQueryType.PORTF_EX_ANTE_RISK_CONFIG_QUERY_SQL, "LOV_PORTF_EX_ANTE_RISK_CONFIGURATION",
                "Portfolio Ex-Ante Risk Configuration Code/Name List of Values", "EXT_NAME", "EXT_CODE");
        new MoLovType(-109, RepQueryType.PORTF_EX_POST_RISK_CONFIG_QUERY_SQL, "LOV_PORTF_EX_POST_RISK_CONFIGURATION",
                "Portfolio Ex-Post Risk Configuration Code/Name List of Values", "EXT_NAME", "EXT_CODE");
        new MoLovType(-110, RepQueryType.PORTF_TOTAL_RETURN_CONFIG_QUERY_SQL, "LOV_PORTF_TOTAL_RETURN_CONFIGURATION",
                "Portfolio Total Return Configuration Code/Name List of Values", "EXT_NAME", "EXT_CODE");
        new MoLovType(-111, RepQueryType.PORTF_RISK_RECONCILIATION_CONFIG_QUERY_SQL, "LOV_PORTF_CONFIG_RISK_RECONCILIATION",
                "Portfolio Risk Reconciliation Configuration Code/Name List of Values", "EXT_NAME", "EXT_CODE");
        new MoLovType(-112, RepQueryType.PORTF_ASSET_BREAKDOWN_CONFIG_QUERY_SQL, "LOV_PORTF_CONFIGURATION_ASSET_BREAKDOWN",
                "Portfolio Asset Breakdown Configuration Code/Name List of Values", "EXT_NAME", "EXT_CODE");
        // The firm list reads NAME and CODE, unlike most configuration lists above, which read
        // EXT_NAME and EXT_CODE.
        new MoLovType(-114, RepQueryType.FIRM_QUERY_SQL, "LOV_FIRM_CODE", "Firm Code/Name List of Values", "NAME", "CODE");

        // -115 to -117 use PORTF_NAME and PORTF_CODE, the same columns as -100 and -102, but each
        // points at a different query.
        new MoLovType(-115, RepQueryType.CASCADING_COMPOSITE_BY_FIRM_QUERY_SQL, "LOV_COMPOSITE_BY_FIRM",
                "Composite Code/Name By Firm List of Values", "PORTF_NAME", "PORTF_CODE");
        new MoLovType(-116, RepQueryType.CASCADING_PORTFOLIO_BY_FIRM_QUERY_SQL, "LOV_PORTFOLIO_BY_FIRM",
                "Portfolio Code/Name By Firm List of Values", "PORTF_NAME", "PORTF_CODE");
        new MoLovType(-117, RepQueryType.CASCADING_PORTFOLIO_BY_COMPOSITE_QUERY_SQL, "LOV_PORTFOLIO_BY_COMPOSITE",
                "Portfolio Code/Name By Composite List of Values", "PORTF_NAME", "PORTF_CODE");
        new MoLovType(-118, RepQueryType.COMPOSITE_RETURN_SETTINGS_QUERY_SQL, "LOV_COMPOSITE_RETURN_SETTINGS",
                "Composite Return Settings Code/Name List of Values", "NAME", "CODE");
        new MoLovType(-119, RepQueryType.DATA_SOURCE_QUERY_SQL, "LOV_DATA_SOURCE_CODE", "Data Source Code/Name List of Values",
                "EXT_NAME", "EXT_CODE");
        new MoLovType(-120, RepQueryType.BENCHMARK_CODE_SQL, "LOV_BENCHMARK_CODE", "Benchmark Name/Code List of Values",
                "BENCH_NAME", "BENCH_CODE");
        // From here on, several rows use one column for both display and value; -121 gives
        // BENCH_LOT_NAME for both, so the value equals the shown label.
        new MoLovType(-121, RepQueryType.BENCHMARK_GROUP_NAME_SQL, "LOV_BENCHMARK_GROUP_NAME",
                "Benchmark Group Name List of Values", "BENCH_LOT_NAME", "BENCH_LOT_NAME");
        new MoLovType(-122, RepQueryType.PORTF_GROUP_NAME_SQL, "LOV_PORTF_GROUP_NAME", "Portfolio Group Name List of Values",
                "PORTFOLIO_LOT_NAME", "PORTFOLIO_LOT_NAME");
        new MoLovType(-123, RepQueryType.INDEX_CODE_SQL, "LOV_INDEX_CODE", "Index Code/Name By Composite List of Values",
                "INDEX_NAME", "INDEX_NAME");
        new MoLovType(-124, RepQueryType.INDEX_GROUP_NAME_SQL, "LOV_INDEX_GROUP_NAME", "Index Group Name List of Values",
                "INDEX_LOT_NAME", "INDEX_LOT_NAME");
        new MoLovType(-125, RepQueryType.SETTING_GROUP_NAME_SQL, "LOV_SETTING_GROUP_NAME",
                "Settings Group Name List of Values", "SHARE_GROUP_NAME", "SHARE_GROUP_NAME");
    }
}
