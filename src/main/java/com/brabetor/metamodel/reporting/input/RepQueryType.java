/*
 * Defines the RepQuery object type stored in table REP_QUERY and seeds it with built-in
 * list-of-values SQL queries. A private builder is created first, and every field is declared
 * against it. The first static block then registers the key, index, naming field and functional
 * key. The second static block builds one MoQueryType per seeded query; each sets its five fields
 * and adds itself to the same builder. Static initializers run top to bottom, so the builder, the
 * fields and the id constants must all stay above the code that uses them.
 */
package com.brabetor.metamodel.reporting.input;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FunctionalKeyUtils;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.typology.internaltypology.TDataProviderTypeType;

/**
 * Query type
 */
public class RepQueryType {
    /**
     * Shared by the field declarations, both static blocks and MoQueryType's constructor, so it
     * has to be initialized before anything else in the class.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("RepQuery").setTableName("REP_QUERY");
    /**
     * Taken right after the builder is created and before any field is added; MoQueryType passes
     * it to its superclass, and the functional-key registration uses it.
     */
    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * Non-null integer in column QUERY_ID; the first static block makes it the key, and every
     * seeded query fills it from one of the negative id constants below.
     */
    public static final IntegerField ID = FieldFactory.init(builder, "id", "QUERY_ID").setNullAllowed(false).asInteger();
    /**
     * Non-null text of at most 255 characters, used both as the naming field and as the functional
     * key; all the seeded names in this class are distinct.
     */
    public static final StringField NAME = FieldFactory.init(builder, "name", "QUERY_NAME").setNullAllowed(false).asString(255);
    public static final StringField CONTENT = FieldFactory.init(builder, "content", "QUERY_CONTENT").asText();
    public static final StringField DESCRIPTION = FieldFactory.init(builder, "description", "QUERY_DESCRIPTION").asText();
    /**
     * Links to TRepQueryTypeType and defaults to EXPERT_GENERATION_TYPE_ID, but every query seeded
     * in this class sets LOV_SQL_TYPE_ID explicitly.
     */
    public static final LinkField TYPE = FieldFactory.init(builder, "type", "TYPE").setDefaultValue(TRepQueryTypeType.EXPERT_GENERATION_TYPE_ID).asLink(TRepQueryTypeType.INSTANCE);

    static {
        // ID is added as the key before the index is built, so createIndexFromPk has a primary key
        // to work from.
        builder.addKey(ID);
        builder.createIndexFromPk();
        // NAME is the field used when these objects are turned into readable text.
        TypeStringifiers.setNamingField(builder, NAME);
        // NAME alone forms the functional key of the type.
        FunctionalKeyUtils.registerFunctionalKey(INSTANCE, new Field[]{NAME});
    }

    /**
     * Seeded query ids are negative, running from -100 to -125 with -104 unused, and each constant
     * is used once in the block below. They must stay declared above that block because it reads
     * them during class initialization.
     */
    public static final Integer PORTF_SHARE_QUERY_SQL = -100;
    public static final Integer PORTF_CONFIG_QUERY_SQL = -101;
    public static final Integer PORTF_QUERY_SQL = -113;
    public static final Integer REPORTING_CURRENCIES_COMPOSITE_QUERY_SQL = -102;
    public static final Integer SLOT_COMPOSITE_QUERY_SQL = -103;
    public static final Integer COMPOSITE_QUERY_SQL = -105;
    public static final Integer PORTF_FIXED_INCOME_CONFIG_QUERY_SQL = -106;
    public static final Integer PORTF_EQUITY_CONFIG_QUERY_SQL = -107;
    public static final Integer PORTF_EX_ANTE_RISK_CONFIG_QUERY_SQL = -108;
    public static final Integer PORTF_EX_POST_RISK_CONFIG_QUERY_SQL = -109;
    public static final Integer PORTF_TOTAL_RETURN_CONFIG_QUERY_SQL = -110;
    public static final Integer PORTF_RISK_RECONCILIATION_CONFIG_QUERY_SQL = -111;
    public static final Integer PORTF_ASSET_BREAKDOWN_CONFIG_QUERY_SQL = -112;
    public static final Integer FIRM_QUERY_SQL = -114;
    public static final Integer CASCADING_COMPOSITE_BY_FIRM_QUERY_SQL = -115;
    public static final Integer CASCADING_PORTFOLIO_BY_FIRM_QUERY_SQL = -116;
    public static final Integer CASCADING_PORTFOLIO_BY_COMPOSITE_QUERY_SQL = -117;
    public static final Integer COMPOSITE_RETURN_SETTINGS_QUERY_SQL = -118;
    public static final Integer DATA_SOURCE_QUERY_SQL = -119;
    public static final Integer BENCHMARK_CODE_SQL = -120;
    public static final Integer BENCHMARK_GROUP_NAME_SQL = -121;
    public static final Integer PORTF_GROUP_NAME_SQL = -122;
    public static final Integer INDEX_CODE_SQL = -123;
    public static final Integer INDEX_GROUP_NAME_SQL = -124;
    public static final Integer SETTING_GROUP_NAME_SQL = -125;
    /**
     * A blank final assigned in the second static block; it is the only seeded query whose object
     * is kept in a field.
     */
    public static final MoQueryType MO_DATA_SOURCE_QUERY_SQL;

    // Each constructed query registers itself with the builder
    static {
        // Portfolio share
        new MoQueryType(PORTF_SHARE_QUERY_SQL, TRepQueryTypeType.LOV_SQL_TYPE_ID, "QueryPortfShare",
                "Portfolio Share Class query used in contextual List of Values",
                "select PORTF_SHARE.PSH_CODE, PORTF_SHARE.PSH_NAME from PORTF_SHARE, PORTFOLIO where PORTF_SHARE.PORTF_ID = PORTFOLIO.PORTF_ID AND "
                        + "PORTFOLIO.PORTF_CODE = @LOV_PORTF_CODE " + "ORDER BY PORTF_SHARE.PSH_NAME");
        // Portfolio
        new MoQueryType(
                PORTF_QUERY_SQL,
                TRepQueryTypeType.LOV_SQL_TYPE_ID,
                "QueryPortf",
                "Portfolio query used in contextual List of Values",
                "select PORTF_NAME, PORTF_CODE from PORTFOLIO where IS_COMPOSITE<>2 AND PORTF_ID>-1 ORDER BY PORTF_NAME");

        // Uses select distinct because the join goes through ATTR_LN_PTF_BENCH, where one
        // configuration can appear on several rows for the same portfolio; the result is code then
        // name, filtered by the portfolio code placeholder.
        new MoQueryType(
                PORTF_CONFIG_QUERY_SQL,
                TRepQueryTypeType.LOV_SQL_TYPE_ID,
                "QueryPortfConfiguration",
                "Portfolio Configuration Query used in contextual List of Values",
                "select distinct T_PORTF_CONFIG.EXT_CODE, T_PORTF_CONFIG.EXT_NAME from T_PORTF_CONFIG, ATTR_LN_PTF_BENCH, PORTFOLIO where T_PORTF_CONFIG.PORTF_CONFIG_ID = ATTR_LN_PTF_BENCH.PORTF_CONFIG_ID AND "
                        + "ATTR_LN_PTF_BENCH.ATPTF_ID = PORTFOLIO.PORTF_ID AND PORTFOLIO.PORTF_CODE = @LOV_PORTF_CODE ORDER BY T_PORTF_CONFIG.EXT_NAME");

        // Same join as the general configuration query, narrowed by
        // ATTR_LN_PTF_BENCH.IS_FIXED_INCOME = 1.
        new MoQueryType(
                PORTF_FIXED_INCOME_CONFIG_QUERY_SQL,
                TRepQueryTypeType.LOV_SQL_TYPE_ID,
                "QueryPortfFixedIncomeConfiguration",
                "Portfolio Fixed Income Configuration Query used in contextual List of Values",
                "select distinct T_PORTF_CONFIG.EXT_CODE, T_PORTF_CONFIG.EXT_NAME from T_PORTF_CONFIG, ATTR_LN_PTF_BENCH, PORTFOLIO where T_PORTF_CONFIG.PORTF_CONFIG_ID = ATTR_LN_PTF_BENCH.PORTF_CONFIG_ID AND "
                        + "ATTR_LN_PTF_BENCH.ATPTF_ID = PORTFOLIO.PORTF_ID AND ATTR_LN_PTF_BENCH.IS_FIXED_INCOME = 1 AND PORTFOLIO.PORTF_CODE = @LOV_PORTF_CODE ORDER BY T_PORTF_CONFIG.EXT_NAME");

        // Same join, narrowed by IS_EQUITY = 1.
        new MoQueryType(
                PORTF_EQUITY_CONFIG_QUERY_SQL,
                TRepQueryTypeType.LOV_SQL_TYPE_ID,
                "QueryPortfEquityConfiguration",
                "Portfolio Equity Configuration Query used in contextual List of Values",
                "select distinct T_PORTF_CONFIG.EXT_CODE, T_PORTF_CONFIG.EXT_NAME from T_PORTF_CONFIG, ATTR_LN_PTF_BENCH, PORTFOLIO where T_PORTF_CONFIG.PORTF_CONFIG_ID = ATTR_LN_PTF_BENCH.PORTF_CONFIG_ID AND "
                        + "ATTR_LN_PTF_BENCH.ATPTF_ID = PORTFOLIO.PORTF_ID AND ATTR_LN_PTF_BENCH.IS_EQUITY = 1 AND PORTFOLIO.PORTF_CODE = @LOV_PORTF_CODE ORDER BY T_PORTF_CONFIG.EXT_NAME");

        // Same join, narrowed by IS_EX_ANTE_RISK = 1.
        new MoQueryType(
                PORTF_EX_ANTE_RISK_CONFIG_QUERY_SQL,
                TRepQueryTypeType.LOV_SQL_TYPE_ID,
                "QueryPortfExAnteRiskConfiguration",
                "Portfolio Ex-Ante Configuration Query used in contextual List of Values",
                "select distinct T_PORTF_CONFIG.EXT_CODE, T_PORTF_CONFIG.EXT_NAME from T_PORTF_CONFIG, ATTR_LN_PTF_BENCH, PORTFOLIO where T_PORTF_CONFIG.PORTF_CONFIG_ID = ATTR_LN_PTF_BENCH.PORTF_CONFIG_ID AND "
                        + "ATTR_LN_PTF_BENCH.ATPTF_ID = PORTFOLIO.PORTF_ID AND ATTR_LN_PTF_BENCH.IS_EX_ANTE_RISK = 1 AND PORTFOLIO.PORTF_CODE = @LOV_PORTF_CODE ORDER BY T_PORTF_CONFIG.EXT_NAME");

        // Same join, narrowed by IS_EX_POST_RISK = 1.
        new MoQueryType(
                PORTF_EX_POST_RISK_CONFIG_QUERY_SQL,
                TRepQueryTypeType.LOV_SQL_TYPE_ID,
                "QueryPortfExPostRiskConfiguration",
                "Portfolio Ex-Post Configuration Query used in contextual List of Values",
                "select distinct T_PORTF_CONFIG.EXT_CODE, T_PORTF_CONFIG.EXT_NAME from T_PORTF_CONFIG, ATTR_LN_PTF_BENCH, PORTFOLIO where T_PORTF_CONFIG.PORTF_CONFIG_ID = ATTR_LN_PTF_BENCH.PORTF_CONFIG_ID AND "
                        + "ATTR_LN_PTF_BENCH.ATPTF_ID = PORTFOLIO.PORTF_ID AND ATTR_LN_PTF_BENCH.IS_EX_POST_RISK = 1 AND PORTFOLIO.PORTF_CODE = @LOV_PORTF_CODE ORDER BY T_PORTF_CONFIG.EXT_NAME");

        // Same join, narrowed by IS_TOTAL_RETURN = 1.
        new MoQueryType(
                PORTF_TOTAL_RETURN_CONFIG_QUERY_SQL,
                TRepQueryTypeType.LOV_SQL_TYPE_ID,
                "QueryPortfTotalReturnConfiguration",
                "Portfolio Total Return Configuration Query used in contextual List of Values",
                "select distinct T_PORTF_CONFIG.EXT_CODE, T_PORTF_CONFIG.EXT_NAME from T_PORTF_CONFIG, ATTR_LN_PTF_BENCH, PORTFOLIO where T_PORTF_CONFIG.PORTF_CONFIG_ID = ATTR_LN_PTF_BENCH.PORTF_CONFIG_ID AND "
                        + "ATTR_LN_PTF_BENCH.ATPTF_ID = PORTFOLIO.PORTF_ID AND ATTR_LN_PTF_BENCH.IS_TOTAL_RETURN = 1 AND PORTFOLIO.PORTF_CODE = @LOV_PORTF_CODE ORDER BY T_PORTF_CONFIG.EXT_NAME");

        // Same join, narrowed by IS_RISK_RECONCILIATION = 1.
        new MoQueryType(
                PORTF_RISK_RECONCILIATION_CONFIG_QUERY_SQL,
                TRepQueryTypeType.LOV_SQL_TYPE_ID,
                "QueryPortfRiskReconciliationConfiguration",
                "Portfolio Risk Reconciliation Configuration Query used in contextual List of Values",
                "select distinct T_PORTF_CONFIG.EXT_CODE, T_PORTF_CONFIG.EXT_NAME from T_PORTF_CONFIG, ATTR_LN_PTF_BENCH, PORTFOLIO where T_PORTF_CONFIG.PORTF_CONFIG_ID = ATTR_LN_PTF_BENCH.PORTF_CONFIG_ID AND "
                        + "ATTR_LN_PTF_BENCH.ATPTF_ID = PORTFOLIO.PORTF_ID AND ATTR_LN_PTF_BENCH.IS_RISK_RECONCILIATION = 1 AND PORTFOLIO.PORTF_CODE = @LOV_PORTF_CODE ORDER BY T_PORTF_CONFIG.EXT_NAME");

        // Same join, narrowed by IS_ASSET_BREAKDOWN = 1.
        new MoQueryType(
                PORTF_ASSET_BREAKDOWN_CONFIG_QUERY_SQL,
                TRepQueryTypeType.LOV_SQL_TYPE_ID,
                "QueryPortfAssetBreakdownConfiguration",
                "Portfolio Asset Breakdown Configuration Query used in contextual List of Values",
                "select distinct T_PORTF_CONFIG.EXT_CODE, T_PORTF_CONFIG.EXT_NAME from T_PORTF_CONFIG, ATTR_LN_PTF_BENCH, PORTFOLIO where T_PORTF_CONFIG.PORTF_CONFIG_ID = ATTR_LN_PTF_BENCH.PORTF_CONFIG_ID AND "
                        + "ATTR_LN_PTF_BENCH.ATPTF_ID = PORTFOLIO.PORTF_ID AND ATTR_LN_PTF_BENCH.IS_ASSET_BREAKDOWN = 1 AND PORTFOLIO.PORTF_CODE = @LOV_PORTF_CODE ORDER BY T_PORTF_CONFIG.EXT_NAME");

        // Returns three columns, the composite's portfolio code followed by the currency code and
        // name, for the composite selected through @LOV_COMPOSITE_CODE, ordered by currency name.
        new MoQueryType(
                REPORTING_CURRENCIES_COMPOSITE_QUERY_SQL,
                TRepQueryTypeType.LOV_SQL_TYPE_ID,
                "QueryReportingCurrenciesOfComposite",
                "Reporting Currencies of Composite Query used in contextual List of Values",
                "SELECT PORTFOLIO.PORTF_CODE, T_CURRENCY.EXT_CODE, T_CURRENCY.EXT_NAME  FROM GIPS_COMPO_CCY_ASSOC, T_CURRENCY, PORTFOLIO "
                        + "WHERE T_CURRENCY.CURRENCY_ID = GIPS_COMPO_CCY_ASSOC.CURRENCY_ID AND GIPS_COMPO_CCY_ASSOC.COMPOSITE_ID = PORTFOLIO.PORTF_ID "
                        + "AND PORTFOLIO.PORTF_CODE = @LOV_COMPOSITE_CODE ORDER BY T_CURRENCY.EXT_NAME");

        // Returns the reference type name before its id and orders by id rather than by name, with
        // distinct dropping repeated associations.
        new MoQueryType(
                SLOT_COMPOSITE_QUERY_SQL,
                TRepQueryTypeType.LOV_SQL_TYPE_ID,
                "QuerySlotOfComposite",
                "Slot of Composite Query used in contextual List of Values",
                "select distinct T_CONFIG_REFERENCE_TYPE.EXT_NAME, T_CONFIG_REFERENCE_TYPE.ID from GIPS_REFERENCE_ASSOC, PORTFOLIO, T_CONFIG_REFERENCE_TYPE "
                        + "where GIPS_REFERENCE_ASSOC.COMPOSITE_ID = PORTFOLIO.PORTF_ID and GIPS_REFERENCE_ASSOC.REFERENCE_ID = T_CONFIG_REFERENCE_TYPE.ID "
                        + "AND PORTFOLIO.PORTF_CODE = @LOV_COMPOSITE_CODE ORDER BY T_CONFIG_REFERENCE_TYPE.ID");

        // Composite
        new MoQueryType(
                COMPOSITE_QUERY_SQL,
                TRepQueryTypeType.LOV_SQL_TYPE_ID,
                "QueryComposite",
                "Composite Code/Composite Name Query used in contextual List of Values",
                "select PORTF_NAME, PORTF_CODE from PORTFOLIO, GIPS_COMPOSITE where GIPS_COMPOSITE.ID=PORTFOLIO.PORTF_ID AND PORTFOLIO.PORTF_ALIVE=1 ORDER BY PORTF_NAME");
        // Firms
        new MoQueryType(FIRM_QUERY_SQL, TRepQueryTypeType.LOV_SQL_TYPE_ID, "QueryFirm",
                "Firm Code/Firm Name Query used in contextual List of Values", "SELECT NAME, CODE FROM GIPS_FIRM ORDER BY NAME");

        // Reaches composites through GIPS_COMPOSITE.FIRM_ID, keeps only rows with PORTF_ALIVE = 1,
        // and returns code before name.
        new MoQueryType(
                CASCADING_COMPOSITE_BY_FIRM_QUERY_SQL,
                TRepQueryTypeType.LOV_SQL_TYPE_ID,
                "CascadingQueryCompositeByFirm",
                "Cascading Composite Code/Composite Name Query By Firm used in contextual List of Values",
                "SELECT PORTFOLIO.PORTF_CODE, PORTFOLIO.PORTF_NAME FROM GIPS_FIRM, GIPS_COMPOSITE, PORTFOLIO WHERE GIPS_FIRM.ID = GIPS_COMPOSITE.FIRM_ID"
                        + " AND GIPS_COMPOSITE.ID = PORTFOLIO.PORTF_ID AND PORTFOLIO.PORTF_ALIVE=1 AND GIPS_FIRM.CODE = @LOV_FIRM_CODE ORDER BY PORTFOLIO.PORTF_NAME");

        // Matches @LOV_FIRM_CODE against GIPS_FIRM.CODE, so the parent list supplies the firm's
        // code here.
        new MoQueryType(
                CASCADING_PORTFOLIO_BY_FIRM_QUERY_SQL,
                TRepQueryTypeType.LOV_SQL_TYPE_ID,
                "CascadingQueryPortfolioByFirm",
                "Cascading Portfolio Code/Portfolio Name Query By Firm used in contextual List of Values",
                "SELECT PORTFOLIO.PORTF_CODE, PORTFOLIO.PORTF_NAME FROM GIPS_FIRM_ASSOC INNER JOIN GIPS_FIRM ON GIPS_FIRM_ASSOC.FIRM_ID = GIPS_FIRM.ID INNER JOIN PORTFOLIO ON GIPS_FIRM_ASSOC.PORTFOLIO_ID = PORTFOLIO.PORTF_ID WHERE GIPS_FIRM.CODE = @LOV_FIRM_CODE AND PORTFOLIO.PORTF_ID > -1 ORDER BY PORTFOLIO.PORTF_NAME");

        // Joins PORTFOLIO twice under two aliases: COMPOSITE is matched to @LOV_COMPOSITE_CODE,
        // and PTF supplies the child portfolios found through PORTFOLIO_HIERARCHY_COMPO.
        new MoQueryType(
                CASCADING_PORTFOLIO_BY_COMPOSITE_QUERY_SQL,
                TRepQueryTypeType.LOV_SQL_TYPE_ID,
                "CascadingQueryPortfolioByComposite",
                "Cascading Portfolio Code/Portfolio Name Query By Composite used in contextual List of Values",
                "SELECT PTF.PORTF_CODE, PTF.PORTF_NAME FROM PORTFOLIO_HIERARCHY_COMPO PTF_H INNER JOIN PORTFOLIO PTF ON (PTF.PORTF_ID = PTF_H.CHILD_PTF_ID) INNER JOIN PORTFOLIO COMPOSITE ON (COMPOSITE.PORTF_ID = PTF_H.PTF_ID) WHERE COMPOSITE.PORTF_CODE = @LOV_COMPOSITE_CODE AND PTF.PORTF_ID > -1 ORDER BY PTF.PORTF_NAME");

        // Has neither a filter nor an ORDER BY, so every return setting is listed in whatever
        // order the database returns.
        new MoQueryType(
                COMPOSITE_RETURN_SETTINGS_QUERY_SQL,
                TRepQueryTypeType.LOV_SQL_TYPE_ID,
                "QueryCompositeReturnSettings",
                "Composite Return Settings Code/Name used in contextual List of Values",
                "SELECT   COMPOSITE_RETURN_SETTING.CODE, COMPOSITE_RETURN_SETTING.NAME FROM COMPOSITE_RETURN_SETTING");

        // Returns name before code and keeps only rows with BENCH_ID greater than -1.
        new MoQueryType(BENCHMARK_CODE_SQL, TRepQueryTypeType.LOV_SQL_TYPE_ID, "QueryBenchmark",
                "Benchmark Name/Code used in contextual List of Values",
                "select BENCH_NAME, BENCH_CODE from BENCHMARK where BENCH_ID>-1 ORDER BY BENCH_NAME");

        // Returns a single name column, with no code, for benchmark groups with an id greater than
        // -1.
        new MoQueryType(BENCHMARK_GROUP_NAME_SQL, TRepQueryTypeType.LOV_SQL_TYPE_ID, "QueryBenchmarkGroup",
                "Benchmark Group Name used in contextual List of Values",
                "SELECT BENCH_LOT_NAME FROM BENCHMARK_LOT WHERE BENCH_LOT_ID>-1 ORDER BY BENCH_LOT_NAME");

        // Single-column list of portfolio group names with an id greater than -1.
        new MoQueryType(PORTF_GROUP_NAME_SQL, TRepQueryTypeType.LOV_SQL_TYPE_ID, "QueryPortfGroup",
                "Portfolio Group Name used in contextual List of Values",
                "SELECT PORTFOLIO_LOT_NAME FROM PORTFOLIO_LOT WHERE PORTFOLIO_LOT_ID > -1 ORDER BY PORTFOLIO_LOT_NAME");

        // Returns name before code, the same column order as the benchmark query, for indexes with
        // an id greater than -1.
        new MoQueryType(INDEX_CODE_SQL, TRepQueryTypeType.LOV_SQL_TYPE_ID, "QueryIndex",
                "Index Code/Name used in contextual List of Values",
                "select INDEX_NAME, INDEX_CODE from COMPOSITE_INDEX where INDEX_ID>-1 ORDER BY INDEX_NAME");

        // Single-column list of index group names with an id greater than -1.
        new MoQueryType(INDEX_GROUP_NAME_SQL, TRepQueryTypeType.LOV_SQL_TYPE_ID, "QueryIndexGroup",
                "Index Group Name used in contextual List of Values",
                "select INDEX_LOT_NAME from INDEX_LOT where INDEX_LOT_ID>-1 ORDER BY INDEX_LOT_NAME");

        // Single-column list of share group names with an id greater than -1.
        new MoQueryType(SETTING_GROUP_NAME_SQL, TRepQueryTypeType.LOV_SQL_TYPE_ID, "QuerySettingGroup",
                "Settings Group Name used in contextual List of Values",
                "SELECT SHARE_GROUP_NAME FROM SHARE_GROUP WHERE SHARE_GROUP_ID > -1 ORDER BY SHARE_GROUP_NAME");

        // The excluded provider type id is concatenated into the SQL text once, when the class
        // loads, so the stored query holds that number as a literal rather than a placeholder.
        MO_DATA_SOURCE_QUERY_SQL = new MoQueryType(DATA_SOURCE_QUERY_SQL, TRepQueryTypeType.LOV_SQL_TYPE_ID, "QueryDataSource",
                "Data Source Code/Name Query used in contextual List of Values", "SELECT EXT_CODE, EXT_NAME FROM T_DATA_PROVIDER WHERE DATA_PROVIDER_TYPE_ID <> "
                        + TDataProviderTypeType.DataProviderType.MO_SOURCE_SETTING.getId() + " ORDER BY EXT_NAME");
    }

    /**
     * A writable managed object of the RepQuery type; constructing one is enough to seed a query,
     * so the static block can discard most of the instances it creates.
     */
    static class MoQueryType extends WritableManagedObject {
        MoQueryType(final Integer id, final Integer type, final String name, final String description, final String content) {
            // Binds the object to the RepQuery type before any field is set, since set is called
            // with that type's fields.
            super(INSTANCE);
            set(ID, id);
            set(TYPE, type);
            set(NAME, name);
            set(DESCRIPTION, description);
            set(CONTENT, content);
            // Runs only after all five fields are set, so the object is complete when it is handed
            // to the builder.
            builder.add(this);
        }
    }
}
