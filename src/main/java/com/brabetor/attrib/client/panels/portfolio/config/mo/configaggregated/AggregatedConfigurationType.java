/*
 * Defines the metamodel for an aggregated portfolio configuration that is not stored in the
 * database. Its key is portfolio, configuration and begin date. Alongside links and dates it
 * carries ten boolean flag fields, and configFieldByFlag maps each configuration flag type id to
 * one of them. The panel and check in this package reach those fields through getConfigField.
 * Static initialisation runs in textual order: the builder and fields first, then the flag map,
 * then the static block, which sets the key fields and registers display stringifiers and a link
 * filter.
 */
package com.brabetor.attrib.client.panels.portfolio.config.mo.configaggregated;

import com.brabetor.attrib.client.panels.portfolio.config.mo.LinkedBenchConfigMoStringifier;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.LinkFieldFilters;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.MoLinkStringifier;
import com.brabetor.metamodel.assetAllocation.setting.AssetAllocationReportSettingType;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.functions.rate.EffectOverrideTemplateType;
import com.brabetor.metamodel.period.PeriodSettingType;
import com.brabetor.metamodel.portfolio.CalcSettingType;
import com.brabetor.metamodel.portfolio.FundInFundSettingsNameType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.portfolio.SecuritizationSettingType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TDataProviderType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.TSegmentTypeType;
import com.brabetor.metamodel.typology.internaltypology.TConfigurationFlagType;
import com.brabetor.metamodel.typology.utils.CurrencyIsoCodeStringifier;
import com.brabetor.metamodel.typology.utils.CurrencyStringifier;

import java.util.HashMap;
import java.util.Map;

public class AggregatedConfigurationType {

  /**
   * Every field below registers itself on this builder as it is created, so the builder must be
   * declared first.
   */
  private static final ObjectTypeBuilder builder = new ObjectTypeBuilder(
      "AggregatedConfiguration").setNotInDatabase();

  public static final ObjectType INSTANCE = builder.getObjectType();

  public static final LinkField ATPTF_ID = FieldFactory.init(builder, "atptfId",
      "ATPTF_ID").asLink(PortfolioType.INSTANCE);

  public static final LinkField PORTF_CONFIG_ID = FieldFactory
      .init(builder, "portfConfigId", "PORTF_CONFIG_ID")
      .setDefaultValue(1)
      .asLink(TPortfConfigType.INSTANCE);

  /**
   * Begin date is part of the key, so it may not be null, unlike END_DATE, which leaves
   * nullability at the builder's default.
   */
  public static final DateField BEGIN_DATE = FieldFactory.init(builder,
      "beginDate", "ASS_BEGIN_DATE").setNullAllowed(false).asDate();

  public static final DateField END_DATE = FieldFactory
      .init(builder, "endDate", "ASS_END_DATE").asDate();

  public static final LinkField BENCH_ID = FieldFactory.init(builder, "benchId",
      "BENCH_ID").setNullAllowed(true).asLink(BenchmarkType.INSTANCE);

  public static final LinkField SEGMENT_ID = FieldFactory
      .init(builder, "segmentId", "UD_SEGMENT_ID").setNullAllowed(true)
      .asLink(UdSegmentType.INSTANCE);

  public static final LinkField CURRENCY_ID = FieldFactory.init(builder,
      "currencyId", "CURRENCY_ID").asLink(TCurrencyType.INSTANCE);

  public static final LinkField CURRENCY_VALUATION_POINT_ID = FieldFactory
      .init(builder, "currencyValuationPointId",
          "CURRENCY_VALUATION_POINT_ID").setNullAllowed(true)
      .asLink(TCurrencyType.INSTANCE);

  public static final LinkField CALC_SETTING_ID = FieldFactory
      .init(builder, "calcSettingId", "CALC_SETTING_ID")
      .asLink(CalcSettingType.INSTANCE);

  /**
   * IS_DEFAULT and IS_RELEASED are the only boolean fields that default to FALSE. The flag fields
   * default to TRUE.
   */
  public static final BooleanField IS_DEFAULT = FieldFactory
      .init(builder, "isDefault", "IS_DEFAULT").setNullAllowed(false)
      .setDefaultValue(Boolean.FALSE).asBoolean();

  public static final BooleanField IS_RELEASED = FieldFactory
      .init(builder, "isReleased", "IS_RELEASED").setNullAllowed(false)
      .setDefaultValue(Boolean.FALSE).asBoolean();

  /**
   * This field and the nine flag fields after it all default to TRUE, so a new configuration
   * starts with every flag ticked in ConfigurationFlagsAssignPanel.
   */
  public static final BooleanField IS_FIXED_INCOME = FieldFactory
      .init(builder, "isFixedIncome", "IS_FIXED_INCOME").setNullAllowed(false)
      .setDefaultValue(Boolean.TRUE).asBoolean();

  public static final BooleanField IS_EQUITY = FieldFactory
      .init(builder, "isEquity", "IS_EQUITY").setNullAllowed(false)
      .setDefaultValue(Boolean.TRUE).asBoolean();

  public static final BooleanField IS_TOTAL_RETURN = FieldFactory
      .init(builder, "isTotalReturn", "IS_TOTAL_RETURN").setNullAllowed(false)
      .setDefaultValue(Boolean.TRUE).asBoolean();

  public static final BooleanField IS_EX_ANTE_RISK = FieldFactory
      .init(builder, "isExAnteRisk", "IS_EX_ANTE_RISK").setNullAllowed(false)
      .setDefaultValue(Boolean.TRUE).asBoolean();

  public static final BooleanField IS_EX_POST_RISK = FieldFactory
      .init(builder, "isExPostRisk", "IS_EX_POST_RISK").setNullAllowed(false)
      .setDefaultValue(Boolean.TRUE).asBoolean();

  public static final BooleanField IS_RISK_RECONCILIATION = FieldFactory
      .init(builder, "isRiskReconciliation", "IS_RISK_RECONCILIATION")
      .setNullAllowed(false).setDefaultValue(Boolean.TRUE).asBoolean();

  public static final BooleanField IS_ASSET_BREAKDOWN = FieldFactory
      .init(builder, "isAssetBreakdown", "IS_ASSET_BREAKDOWN")
      .setNullAllowed(false).setDefaultValue(Boolean.TRUE).asBoolean();

  public static final BooleanField IS_ASSET_ALLOCATION = FieldFactory
      .init(builder, "isAssetAllocation", "IS_ASSET_ALLOCATION")
      .setNullAllowed(false).setDefaultValue(Boolean.TRUE).asBoolean();

  public static final BooleanField IS_WORKFLOW = FieldFactory
      .init(builder, "isWorkflow", "IS_WORKFLOW").setNullAllowed(false)
      .setDefaultValue(Boolean.TRUE).asBoolean();

  public static final BooleanField IS_IRR = FieldFactory
      .init(builder, "isIrr", "IS_IRR").setNullAllowed(false)
      .setDefaultValue(Boolean.TRUE).asBoolean();

  public static final LinkField MASTER_PTF_ID = FieldFactory
      .init(builder, "masterPtfId", "MASTER_PTF_ID").setNullAllowed(true)
      .asLink(PortfolioType.INSTANCE);

  public static final LinkField MASTER_PTF_CONFIG_ID = FieldFactory
      .init(builder, "masterPtfConfigId", "MASTER_PTF_CONFIG_ID")
      .setNullAllowed(true).asLink(TPortfConfigType.INSTANCE);

  public static final LinkField FIF_SETTINGS_NAME_ID = FieldFactory
      .init(builder, "fifSettingsNameId", "FIF_SETTINGS_NAME_ID")
      .setNullAllowed(true).asLink(FundInFundSettingsNameType.INSTANCE);

  /**
   * Limited to 255 characters.
   */
  public static final StringField NOTE = FieldFactory
      .init(builder, "note", "NOTE").setNullAllowed(true).asString(255);

  /**
   * Also a non-null boolean defaulting to TRUE, but it has no entry in configFieldByFlag, so the
   * flags panel never shows it.
   */
  public static final BooleanField WITH_EFFECT_OVERRIDE = FieldFactory
      .init(builder, "withEffectOverride", "WITH_EFFECT_OVERRIDE")
      .setNullAllowed(false).setDefaultValue(Boolean.TRUE).asBoolean();

  public static final LinkField TEMPLATE_ID = FieldFactory
      .init(builder, "templateId", "TEMPLATE_ID").setNullAllowed(true)
      .asLink(EffectOverrideTemplateType.INSTANCE);

  public static final LinkField SECURITIZATION_SETTING_ID = FieldFactory
      .init(builder, "securitizationSettingId", "SECURITIZATION_SETTING_ID")
      .setNullAllowed(true).asLink(SecuritizationSettingType.INSTANCE);

  public static final LinkField PERIOD_SETTING_ID = FieldFactory
      .init(builder, "periodSettingId", "PERIOD_SETTING_ID").setNullAllowed(true)
      .asLink(PeriodSettingType.INSTANCE);

  public static final LinkField ASSET_ALLOCATION_SETTINGS_ID = FieldFactory
      .init(builder, "assetAllocationSettingId", "ASSET_ALLOCATION_SETTINGS_ID")
      .setNullAllowed(true).asLink(AssetAllocationReportSettingType.INSTANCE);

  public static final LinkField SOURCE_ID = FieldFactory
      .init(builder, "sourceId", "SOURCE_ID")
      .setDefaultValue(-2)
      .asLink(TDataProviderType.INSTANCE);

  /**
   * Filled in an instance initialiser of an anonymous HashMap subclass. It has to be declared
   * after the ten flag fields, or the puts would store nulls, because static fields are
   * initialised in textual order.
   */
  private static final Map<Integer, BooleanField> configFieldByFlag = new HashMap<Integer, BooleanField>() {
    {
      put(TConfigurationFlagType.MO_FIXED_INCOME.getId(), IS_FIXED_INCOME);
      put(TConfigurationFlagType.MO_EQUITY.getId(), IS_EQUITY);
      put(TConfigurationFlagType.MO_TOTAL_RETURN.getId(), IS_TOTAL_RETURN);
      put(TConfigurationFlagType.MO_EX_ANTE.getId(), IS_EX_ANTE_RISK);
      put(TConfigurationFlagType.MO_EX_POST.getId(), IS_EX_POST_RISK);
      put(TConfigurationFlagType.MO_RISK_RECONCILIATION.getId(),
          IS_RISK_RECONCILIATION);
      put(TConfigurationFlagType.MO_ASSET_BREAKDOWN.getId(), IS_ASSET_BREAKDOWN);
      put(TConfigurationFlagType.MO_WORKFLOW.getId(), IS_WORKFLOW);
      put(TConfigurationFlagType.MO_IRR.getId(), IS_IRR);
      put(TConfigurationFlagType.MO_ASSET_ALLOCATION.getId(), IS_ASSET_ALLOCATION);
    }
  };

  static {
    // The composite key is set here, after all fields exist. Two aggregated objects for the same
    // portfolio and configuration differ only by begin date.
    builder.addKey(ATPTF_ID);
    builder.addKey(PORTF_CONFIG_ID);
    builder.addKey(BEGIN_DATE);

    // Both stringifiers return a fixed resource label and ignore the object's value, so the column
    // shows the same text for every row.
    FieldStringifiers.registerStringifier(IS_DEFAULT, new MoStringifier() {
      @Override
      public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
        return ATRResource.getString("ByDefault");
      }
    });
    FieldStringifiers.registerStringifier(IS_RELEASED, new MoStringifier() {
      @Override
      public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
        return ATRResource.getString("IsReleased");
      }
    });
    // The benchmark link is rendered by LinkedBenchConfigMoStringifier, so an empty link shows as
    // empty text and the all-benchmarks id shows as "-".
    FieldStringifiers.registerStringifier(BENCH_ID,
        new LinkedBenchConfigMoStringifier(BENCH_ID));
    // The two currency links share a target type but are displayed differently: CURRENCY_ID
    // through the ISO-code stringifier, the valuation point through the general currency
    // stringifier.
    FieldStringifiers.registerStringifier(CURRENCY_ID,
        new MoLinkStringifier(CURRENCY_ID, new CurrencyIsoCodeStringifier()));
    FieldStringifiers.registerStringifier(CURRENCY_VALUATION_POINT_ID,
        new MoLinkStringifier(CURRENCY_VALUATION_POINT_ID,
            new CurrencyStringifier()));
    // Registers, for the segment link, a filter on the segment's type field with the
    // instrument-classification type id.
    LinkFieldFilters.register(SEGMENT_ID,
        new MoFieldFilter(UdSegmentType.SEGMENT_TYPE_ID,
            TSegmentTypeType.INSTRUMENT_CLASSIFICATION_ID));
  }

  /**
   * Throws if flagMo is null, and returns null for a flag whose id is not one of the ten mapped
   * above.
   */
  public static BooleanField getConfigField(ManagedObject flagMo) {
    Integer flagId = flagMo.get(TConfigurationFlagType.ID);
    return configFieldByFlag.get(flagId);
  }
}
