/*
 * Declares the persistent shape of the ATTR_LN_PTF_BENCH table, whose rows tie a portfolio and a
 * portfolio configuration, from a begin date, to a benchmark, a segment, currencies, several
 * setting links and a set of non-null boolean flags. Each static field initializer registers one
 * column through the shared builder, and Java runs these in textual order before the static block.
 * That block then declares the composite key and attaches audit, display, filtering and
 * workflow-dependency metadata to INSTANCE. getPortfolioConfigConstraint builds the row filter
 * used to pick a portfolio's configuration rows.
 */
package com.brabetor.metamodel.portfolio;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.metamodel.metadescription.DocCategory;
import com.brabetor.core.mo.utils.filter.LinkFieldFilters;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.MoLinkStringifier;
import com.brabetor.core.sql.audit.AuditInfo;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.assetAllocation.setting.AssetAllocationReportSettingType;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.functions.rate.EffectOverrideTemplateType;
import com.brabetor.metamodel.period.PeriodSettingType;
import com.brabetor.metamodel.portfolio.audit.PortfolioConfigurationAuditInfo;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TDataProviderType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.TSegmentTypeType;
import com.brabetor.metamodel.typology.utils.CurrencyIsoCodeStringifier;
import com.brabetor.metamodel.typology.utils.CurrencyStringifier;
import com.brabetor.metamodel.workflow.dependency.WFAssocDependencyInfo;
import com.brabetor.metamodel.workflow.dependency.WFEntityDependencyInfo;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class ATTRLinkAttrPtfBenchType {

    /**
     * Must stay the first static field: every field initializer below and the static block pass
     * this builder, and a field placed above it would see it still null.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("ATTRLinkAttrPtfBench")
            .setTableName("ATTR_LN_PTF_BENCH")
            .asDocumentable(DocCategory.PORTFOLIO);

    /**
     * Read from the builder before any field is declared; the columns registered below reach it
     * only through that same builder.
     */
    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final LinkField ATPTF_ID = FieldFactory.init(builder, "atptfId", "ATPTF_ID")
            .asLink(PortfolioType.INSTANCE);

    /**
     * Part of the primary key together with ATPTF_ID and BEGIN_DATE, so it also takes part in
     * every lookup made by getPortfolioConfigConstraint.
     */
    public static final LinkField PORTF_CONFIG_ID = FieldFactory.init(builder, "portfConfigId", "PORTF_CONFIG_ID")
            .setDefaultValue(1)
            .asLink(TPortfConfigType.INSTANCE);

    /**
     * Third key column and explicitly non-null, so one portfolio and configuration can hold
     * several rows that differ only by begin date.
     */
    public static final DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate", "ASS_BEGIN_DATE")
            .setNullAllowed(false)
            .asDate();

    /**
     * Unlike BEGIN_DATE, this is not marked non-null; the workflow dependency descriptor below
     * reports both dates as the row's validity bounds.
     */
    public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "ASS_END_DATE")
            .asDate();

    public static final LinkField BENCH_ID = FieldFactory.init(builder, "benchId", "BENCH_ID")
            .setNullAllowed(true)
            .asLink(BenchmarkType.INSTANCE);

    public static final LinkField SEGMENT_ID = FieldFactory.init(builder, "segmentId", "UD_SEGMENT_ID")
            .setNullAllowed(true)
            .asLink(UdSegmentType.INSTANCE);

    public static final LinkField CURRENCY_ID = FieldFactory.init(builder, "currencyId", "CURRENCY_ID")
            .asLink(TCurrencyType.INSTANCE);

    /**
     * Links to the same currency type as CURRENCY_ID, but is given an explicit foreign key name
     * rather than the default one.
     */
    public static final LinkField CURRENCY_VALUATION_POINT_ID = FieldFactory.init(builder, "currencyValuationPointId", "CURRENCY_VALUATION_POINT_ID")
            .setNullAllowed(true)
            .asLink(TCurrencyType.INSTANCE, "FK_ATTR_LN_PTF_BENCH_CVP");

    public static final LinkField CALC_SETTING_ID = FieldFactory.init(builder, "calcSettingId", "CALC_SETTING_ID")
            .asLink(CalcSettingType.INSTANCE);

    /**
     * Non-null with default false; getPortfolioConfigConstraint matches on this flag instead of
     * PORTF_CONFIG_ID when asked for the default configuration.
     */
    public static final BooleanField IS_DEFAULT = FieldFactory.init(builder, "isDefault", "IS_DEFAULT")
            .setNullAllowed(false)
            .setDefaultValue(false)
            .asBoolean();

    public static final DateField MODIFICATION_DATE = FieldFactory.init(builder, "modificationDate", "ASS_MODIF_DATE")
            .asModificationDate();

    public static final DateField CREATION_DATE = FieldFactory.init(builder, "creationDate", "ASS_CREATION_DATE")
            .asCreationDate();

    public static final LinkField CREATION_USER_ID = FieldFactory.init(builder, "creationUserId", "CREATION_USER_ID")
            .setNullAllowed(true)
            .asLink(TechUserType.INSTANCE);

    public static final LinkField MODIFICATION_USER_ID = FieldFactory.init(builder, "modificationUserId", "MODIF_USER_ID")
            .setNullAllowed(true)
            .asLink(TechUserType.INSTANCE);

    /**
     * This flag and every following IS_ flag are non-null and default to true, so a row created
     * without them has all these options switched on.
     */
    public static final BooleanField IS_FIXED_INCOME = FieldFactory.init(builder, "isFixedIncome", "IS_FIXED_INCOME")
            .setNullAllowed(false)
            .setDefaultValue(true)
            .asBoolean();
    public static final BooleanField IS_EQUITY = FieldFactory.init(builder, "isEquity", "IS_EQUITY")
            .setNullAllowed(false)
            .setDefaultValue(true)
            .asBoolean();

    public static final BooleanField IS_TOTAL_RETURN = FieldFactory.init(builder, "isTotalReturn", "IS_TOTAL_RETURN")
            .setNullAllowed(false)
            .setDefaultValue(true)
            .asBoolean();

    public static final BooleanField IS_EX_ANTE_RISK = FieldFactory.init(builder, "isExAnteRisk", "IS_EX_ANTE_RISK")
            .setNullAllowed(false)
            .setDefaultValue(true)
            .asBoolean();

    public static final BooleanField IS_EX_POST_RISK = FieldFactory.init(builder, "isExPostRisk", "IS_EX_POST_RISK")
            .setNullAllowed(false)
            .setDefaultValue(true)
            .asBoolean();

    public static final BooleanField IS_RISK_RECONCILIATION = FieldFactory.init(builder, "isRiskReconciliation", "IS_RISK_RECONCILIATION")
            .setNullAllowed(false)
            .setDefaultValue(true)
            .asBoolean();

    public static final BooleanField IS_ASSET_BREAKDOWN = FieldFactory.init(builder, "isAssetBreakdown", "IS_ASSET_BREAKDOWN")
            .setNullAllowed(false)
            .setDefaultValue(true)
            .asBoolean();

    public static final BooleanField IS_WORKFLOW = FieldFactory.init(builder, "isWorkflow", "IS_WORKFLOW")
            .setNullAllowed(false)
            .setDefaultValue(true)
            .asBoolean();

    public static final BooleanField IS_IRR = FieldFactory.init(builder, "isIrr", "IS_IRR")
            .setNullAllowed(false)
            .setDefaultValue(true)
            .asBoolean();

    public static final BooleanField IS_ASSET_ALLOCATION = FieldFactory.init(builder, "isAssetAllocation", "IS_ASSET_ALLOCATION")
            .setNullAllowed(false)
            .setDefaultValue(true)
            .asBoolean();

    public static final LinkField MASTER_PTF_ID = FieldFactory.init(builder, "masterPtfId", "MASTER_PTF_ID")
            .setNullAllowed(true)
            .asLink(PortfolioType.INSTANCE);

    public static final LinkField MASTER_PTF_CONFIG_ID = FieldFactory.init(builder, "masterPtfConfigId", "MASTER_PTF_CONFIG_ID")
            .setNullAllowed(true)
            .asLink(TPortfConfigType.INSTANCE);

    public static final LinkField FIF_SETTINGS_NAME_ID = FieldFactory.init(builder, "fifSettingsNameId", "FIF_SETTINGS_NAME_ID")
            .setNullAllowed(true)
            .asLink(FundInFundSettingsNameType.INSTANCE);

    public static final StringField NOTE = FieldFactory.init(builder, "note", "NOTE")
            .setNullAllowed(true)
            .asString(255);

    /**
     * Also non-null with default true, like the IS_ flags; TEMPLATE_ID below is a separate
     * nullable link to an effect override template.
     */
    public static final BooleanField WITH_EFFECT_OVERRIDE = FieldFactory.init(builder, "withEffectOverride", "WITH_EFFECT_OVERRIDE")
            .setNullAllowed(false)
            .setDefaultValue(true)
            .asBoolean();

    public static final LinkField TEMPLATE_ID = FieldFactory.init(builder, "templateId", "TEMPLATE_ID")
            .setNullAllowed(true)
            .asLink(EffectOverrideTemplateType.INSTANCE);

    public static final LinkField SECURITIZATION_SETTING_ID = FieldFactory.init(builder, "securitizationSettingId", "SECURITIZATION_SETTING_ID")
            .setNullAllowed(true)
            .asLink(SecuritizationSettingType.INSTANCE);

    public static final LinkField PERIOD_SETTING_ID = FieldFactory.init(builder, "periodSettingId", "PERIOD_SETTING_ID")
            .setNullAllowed(true)
            .asLink(PeriodSettingType.INSTANCE);

    public static final LinkField ASSET_ALLOCATION_SETTINGS_ID = FieldFactory.init(builder, "assetAllocationSettingId", "ASSET_ALLOCATION_SETTINGS_ID")
            .setNullAllowed(true)
            .asLink(AssetAllocationReportSettingType.INSTANCE);

    public static final LinkField SOURCE_ID = FieldFactory.init(builder, "sourceId", "SOURCE_ID")
            .setDefaultValue(-2)
            .asLink(TDataProviderType.INSTANCE);

    public static final int FACTOR_BASED_METHOD_NB_MAX_CONFIG = 3;

    static {
        // Runs after all field initializers above, so the fields passed to addKey are already
        // built. Key order is portfolio, configuration, begin date.
        builder.addKey(ATPTF_ID);
        builder.addKey(PORTF_CONFIG_ID);
        builder.addKey(BEGIN_DATE);
        // Placed after the three addKey calls so the index is derived from the complete key rather
        // than part of it.
        builder.createIndexFromPk();

        // Attaches the portfolio configuration audit descriptor to the type under the AuditInfo
        // key.
        INSTANCE.registerAdditionalData(AuditInfo.ID, new PortfolioConfigurationAuditInfo());

        // The two currency links use different stringifiers, so the same currency value can
        // display differently depending on which of the two fields holds it.
        FieldStringifiers.registerStringifier(CURRENCY_ID, new MoLinkStringifier(CURRENCY_ID, new CurrencyIsoCodeStringifier()));

        FieldStringifiers.registerStringifier(CURRENCY_VALUATION_POINT_ID, new MoLinkStringifier(CURRENCY_VALUATION_POINT_ID, new CurrencyStringifier()));

        // Restricts the segments offered for SEGMENT_ID to UdSegment rows whose segment type field
        // equals TSegmentTypeType.INSTRUMENT_CLASSIFICATION_ID.
        LinkFieldFilters.register(SEGMENT_ID, new MoFieldFilter(UdSegmentType.SEGMENT_TYPE_ID, TSegmentTypeType.INSTRUMENT_CLASSIFICATION_ID));

        // Describes a row to the workflow layer by its table and two identifying integer fields:
        // the portfolio id first, the configuration id second.
        INSTANCE.registerAdditionalData(WFEntityDependencyInfo.ID, new WFEntityDependencyInfo() {

            @Override
            public String getTableName() {
                // Resolved on each call through the builder, not copied at registration time.
                return builder.getObjectType().getTableName();
            }

            @Override
            public Field<Integer> getEntityId1Field() {
                return ATPTF_ID;
            }

            @Override
            public Field<Integer> getEntityId2Field() {
                return PORTF_CONFIG_ID;
            }
        });

        // Describes this table as the source of associations to other tables, each valid between
        // the begin and end dates returned below.
        INSTANCE.registerAdditionalData(WFAssocDependencyInfo.ID, new WFAssocDependencyInfo() {

            @Override
            public String getFromTableName() {
                return builder.getObjectType().getTableName();
            }

            @Override
            public Map<String, List<Field<Integer>>> getTargetLinksByTableName() {
                // A new TreeMap on each call, so callers get entries ordered by table name and
                // changes to it do not touch other calls. If both types reported the same table
                // name, the second put would replace the first entry.
                SortedMap<String, List<Field<Integer>>> map = new TreeMap<String, List<Field<Integer>>>();
                // Each target table maps to a single-element list holding the field on this row
                // that references that table.
                map.put(BenchmarkType.INSTANCE.getTableName(), Collections.<Field<Integer>>singletonList(BENCH_ID));
                map.put(PortfolioType.INSTANCE.getTableName(), Collections.<Field<Integer>>singletonList(ATPTF_ID));
                return map;
            }

            @Override
            public DateField getBeginDateField() {
                return ATTRLinkAttrPtfBenchType.BEGIN_DATE;
            }

            @Override
            public DateField getEndDateField() {
                return ATTRLinkAttrPtfBenchType.END_DATE;
            }
        });
    }


    /**
     * Builds the filter selecting a portfolio's rows for one configuration. Example: portfId 42
     * with the default configuration gives ATPTF_ID = 42 and IS_DEFAULT = true; portfId 42 with
     * configId 5 gives ATPTF_ID = 42 and PORTF_CONFIG_ID = 5.
     */
    public static Constraint getPortfolioConfigConstraint(Integer portfId, Integer configId) {
        // The default configuration is located by the IS_DEFAULT flag, not by a stored
        // configuration id, so it can match rows whose PORTF_CONFIG_ID is something else.
        if (configId == TPortfConfigType.DEFAULT_PORTFOLIO_CONFIG) {
            return Constraints.and(
                    Constraints.equal(ATPTF_ID, portfId),
                    Constraints.equal(IS_DEFAULT, true));
        } else {
            // Any other configuration id is matched directly on the key column; begin date is not
            // constrained, so every dated row of that pair matches.
            return Constraints.and(
                    Constraints.equal(ATPTF_ID, portfId),
                    Constraints.equal(PORTF_CONFIG_ID, configId));
        }
    }
}
