/*
 * Builds the metamodel type for an asset allocation result table and registers it with
 * TableModels, mapping each static column to the field of the same name on
 * AssetAllocationReportResultType. A nested provider builds a separate dynamic-column type from
 * the contents of each ReadOnlyMoSet. It adds four columns per aggregable, non-rating indicator
 * and two per rating typology that has a matching indicator. It also adds one portfolio link per
 * fund-in-fund parenthood level, plus two holding-characteristics columns when instrument
 * aggregation is off. Indicator and rating cells on result rows are read from the indicator result
 * keyed by the row id and the indicator id; other row types read a field mapped through
 * HierarchyModePanel.ParentHoodType.
 */
package com.brabetor.client.assetallocation.results;

import static com.brabetor.core.metamodel.builders.FieldFactory.init;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.assetallocation.results.AssetAllocationResultColumn.DynamicInfo;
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
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.operators.Operation;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.mo.utils.tables.DynamicAccessor;
import com.brabetor.core.mo.utils.tables.ParenthoodKeyAccessor;
import com.brabetor.core.util.BooleanUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.interfaces.assetallocation.settings.type.AssetAllocationReportComponentSettingXmlType;
import com.brabetor.metamodel.BrabetorMoDescriptionHandler;
import com.brabetor.metamodel.assetAllocation.result.AssetAllocationReportIndicatorResultType;
import com.brabetor.metamodel.assetAllocation.result.AssetAllocationReportResultType;
import com.brabetor.metamodel.assetAllocation.setting.AssetAllocationReportComponentSettingType;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;
import com.brabetor.metamodel.lookthrough.FundInFundParenthoodType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.typology.THoldingTypeType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.generic.TIndicatorTypeLgType;
import com.brabetor.metamodel.typology.generic.TIndicatorTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenValueType;
import com.brabetor.metamodel.typology.internaltypology.TAssetAllocationValuationTypeType;
import com.brabetor.metamodel.typology.internaltypology.TAssetAllocationWeightingModeType;
import com.brabetor.metamodel.typology.internaltypology.TLookThroughTypeType;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class DynamicAssetAllocationResultTableType {

  /**
   * Shared by every static field initializer below. INSTANCE is taken from it before any field
   * exists, so the static blocks that read INSTANCE.getFields() must stay after all field
   * declarations, since Java runs static initializers in textual order.
   */
  private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("DynamicAssetAllocationResultTable");
  public static final ObjectType INSTANCE = builder.getObjectType();

  /**
   * Becomes the sole key of the type in the first static block.
   */
  private static final IntegerField ID = init(builder, "id").asInteger();

  private static final LinkField PORTF_ID = init(builder, "portfolioId") //
      .asLink(PortfolioType.INSTANCE);

  /**
   * Calculation date is mandatory, unlike the end date below, which may be null.
   */
  private static final DateField CALCUL_DATE = init(builder, "calculDate") //
      .setNullAllowed(false) //
      .asDate();

  private static final DateField END_DATE = init(builder, "endDate") //
      .setNullAllowed(true) //
      .asDate();

  /**
   * Mandatory link with a default value of 1, so a row built without it still has a configuration.
   */
  private static final LinkField PORTF_CONFIG_ID = init(builder, "portfConfigId") //
      .setNullAllowed(false) //
      .setDefaultValue(1) //
      .asLink(TPortfConfigType.INSTANCE);

  private static final LinkField BENCH_ID = init(builder, "benchmarkId", "BENCH_ID") //
      .setNullAllowed(true) //
      .asLink(BenchmarkType.INSTANCE);

  private static final LinkField UD_SEGMENT_ID = init(builder, "segmentId", "UD_SEGMENT_ID") //
      .asSoftLink(UdSegmentType.INSTANCE);

  private static final LinkField REPORT_COMPONENT_SETTING_ID = init(builder, "reportComponentSettingId", "REPORT_COMPONENT_SETTING_ID") //
      .setNullAllowed(true) //
      .asSoftLink(AssetAllocationReportComponentSettingType.INSTANCE);

  private static final LinkField USER_DEFINED_GROUP_ID = init(builder, "udGroupId", "USER_DEFINED_GROUP_ID") //
      .asLink(UdGroupType.INSTANCE);

  private static final LinkField INSTRUMENT_ID = init(builder, "instrumentId", "INSTRUMENT_ID") //
      .setNullAllowed(true) //
      .asSoftLink(ATTRInstrRefType.INSTANCE);

  private static final IntegerField ATINS_RELEASE_NUMBER = init(builder, "releaseNumber", "INSTR_RELEASE_NUMBER") //
      .asInteger();

  /**
   * Public, like BMK_WEIGHT and VALUATION_AMOUNT, and these three are the only static fields left
   * out of HIDDEN_FIELD.
   */
  public static final DoubleField PTF_WEIGHT = init(builder, "ptfWeight", "PTF_WEIGHT") //
      .setNullAllowed(true)
      .asDouble(DoubleFormat.PERCENT);

  /**
   * The first static block flags this field as a benchmark column, and getDynamicColumnsType
   * attaches its localized DynamicInfo each time a dynamic type is built.
   */
  public static final DoubleField BMK_WEIGHT = init(builder, "bmkWeight", "BMK_WEIGHT") //
      .setNullAllowed(true)
      .asDouble(DoubleFormat.PERCENT);

  public static final DoubleField VALUATION_AMOUNT = init(builder, "valuationAmount", "VALUATION_AMOUNT") //
      .setNullAllowed(true)
      .asDouble();

  private static final BooleanField IS_LOOK_THROUGH_ACTIVATED = init(builder, "isLookThroughActivated", "IS_LOOK_THROUGH_ACTIVATED") //
      .asBoolean();

  private static final IntegerField LOOK_THROUGH_LEVEL = init(builder, "lookThroughLevel", "LOOK_THROUGH_LEVEL") //
      .asInteger();

  private static final DoubleField LOOK_THROUGH_THRESHOLD = init(builder, "lookThroughThreshold", "LOOK_THROUGH_THRESHOLD") //
      .asDouble(DoubleFormat.PERCENT);

  private static final LinkField LOOK_THROUGH_TYPE_ID = init(builder, "lookThroughTypeId", "LOOK_THROUGH_TYPE_ID") //
      .setNullAllowed(true) //
      .asSoftLink(TLookThroughTypeType.INSTANCE);

  private static final LinkField VALUATION_TYPE_ID = init(builder, "valuationTypeId", "VALUATION_TYPE_ID") //
      .setNullAllowed(true) //
      .asSoftLink(TAssetAllocationValuationTypeType.INSTANCE);

  private static final LinkField WEIGHTING_MODE_ID = init(builder, "weightingModeId", "WEIGHTING_MODE_ID") //
      .setNullAllowed(true) //
      .asSoftLink(TAssetAllocationWeightingModeType.INSTANCE);

  static {
    // Declared in its own block so the key exists before column registration walks the fields.
    builder.addKey(ID);
  }

  static {
    // Recording AssetAllocationReportResultType as the underlying type is what later lets
    // getUnderlyingType(INSTANCE).getIdField() return the id read by the indicator and rating
    // accessors.
    TableModels.registerUnderlyingType(INSTANCE, AssetAllocationReportResultType.INSTANCE);
    BMK_WEIGHT.registerAdditionalData(DynamicInfo.IS_BMK_FIELD, true);
    // The lookup is by name, so renaming a static field here needs a field of the same name on the
    // result type.
    for (Field field : INSTANCE.getFields()) {
      TableModels.registerColumn(field, AssetAllocationReportResultType.INSTANCE.getField(field.getName()));
    }

    // The provider is consulted per MoSet, so the dynamic columns follow the loaded indicators,
    // ratings and parenthoods rather than a fixed list.
    TableModels.registerDynamicColumns(INSTANCE, new DynamicIndicatorColumnsProvider());
  }

  /**
   * Lists 17 of the 20 static fields, every one except PTF_WEIGHT, BMK_WEIGHT and
   * VALUATION_AMOUNT. Arrays.asList makes it fixed-size, so callers cannot add to it.
   */
  static final List<Field> HIDDEN_FIELD = Arrays.asList(ID, LOOK_THROUGH_TYPE_ID, LOOK_THROUGH_LEVEL, LOOK_THROUGH_THRESHOLD, REPORT_COMPONENT_SETTING_ID,
      USER_DEFINED_GROUP_ID, ATINS_RELEASE_NUMBER, IS_LOOK_THROUGH_ACTIVATED, VALUATION_TYPE_ID, WEIGHTING_MODE_ID, UD_SEGMENT_ID,
      PORTF_ID, PORTF_CONFIG_ID, CALCUL_DATE, END_DATE, INSTRUMENT_ID, //
      BENCH_ID//
  );

  /**
   *  A provider for the dynamic columns of the asset allocation results:
   *  indicator columns, rating columns, one column per fund-in-fund parenthood level,
   *  and holding characteristics columns when instruments are not aggregated.
   */
  static class DynamicIndicatorColumnsProvider implements TableModels.DynamicColumnsProvider {
    /**
     * Returns the two indicator typology types, which registerIndicatorColumns and
     * registerRatingColumns read from the MoSet.
     */
    public List<ObjectType> getRequestedTypesToLoad() {
      return Arrays.asList(TIndicatorTypeType.INSTANCE, TIndicatorTypeLgType.INSTANCE);
    }

    /**
     * Build a dynamic ObjectType for AA results with the additional dynamic columns.
     */
    public ObjectType getDynamicColumnsType(final ReadOnlyMoSet moSet) {

      // A fresh local builder, shadowing the static one, so each call yields a new type whose
      // columns depend only on this MoSet.
      final ObjectTypeBuilder builder = new ObjectTypeBuilder("AssetAllocationResultDynamicColumns");
      // The MoSet's current locale drives every localized group and column label built below.
      final MoDescriptionHandler descriptionHandler = BrabetorMoDescriptionHandler.getInstanceForCurrent(moSet.getCurrentLocale());

      // register indicator columns
      registerIndicatorColumns(builder, moSet, descriptionHandler);
      // register rating columns
      registerRatingColumns(builder, moSet, descriptionHandler);
      // register parenthood columns
      registerFundInFundParenthoodColumns(builder, moSet, descriptionHandler);

      //register benchmark weight column
      String columnLocalized = descriptionHandler.getName(AssetAllocationReportResultType.BMK_WEIGHT);
      // Registered on the shared static BMK_WEIGHT field rather than on the dynamic type, so each
      // call replaces its label for the current locale. The group label is null, and the field
      // name is passed as the third argument.
      BMK_WEIGHT.registerAdditionalData(DynamicInfo.MODEL_ID, new DynamicInfo(null, columnLocalized, BMK_WEIGHT.getName()));

      // Only the first component setting in the MoSet is consulted; any others are ignored.
      final ManagedObject componentSettingMo = moSet.getAll(AssetAllocationReportComponentSettingXmlType.INSTANCE).getFirstOrNull();
      // Stays null when the MoSet holds no component setting.
      final Boolean aggregated = componentSettingMo == null ? null : componentSettingMo.get(AssetAllocationReportComponentSettingXmlType.INSTRUMENT_AGGREGATION);

      // true is passed as the default for a null flag. Holding-characteristics columns are
      // therefore only added when the setting is present and its aggregation flag reads false.
      if (!BooleanUtils.getBoolean(aggregated, true)) {
        // holding characteristics columns, only when instruments are not aggregated
        final DateField valuationDateField = init(builder, "valuationDate", "VALUATION_DATE").asDate();
        final LinkField holdTypeIdField = init(builder, "holdingTypeId", "HOLD_TYPE_ID").setNullAllowed(true).asSoftLink(THoldingTypeType.INSTANCE);

        // Both columns carry this flag so consumers can tell holding-characteristics columns apart
        // from indicator, rating and parenthood columns.
        valuationDateField.registerAdditionalData(DynamicInfo.IS_HOLDING_CHARACTERISTICS, true);
        holdTypeIdField.registerAdditionalData(DynamicInfo.IS_HOLDING_CHARACTERISTICS, true);

        // Both columns share one resource-based group label and take their column labels from the
        // matching result type fields.
        valuationDateField.registerAdditionalData(DynamicInfo.MODEL_ID, new DynamicInfo(ATRResource.getString("AA04.holdingCharacteristics"), descriptionHandler.getName(AssetAllocationReportResultType.VALUATION_DATE), valuationDateField.getName()));
        holdTypeIdField.registerAdditionalData(DynamicInfo.MODEL_ID, new DynamicInfo(ATRResource.getString("AA04.holdingCharacteristics"), descriptionHandler.getName(AssetAllocationReportResultType.HOLD_TYPE_ID), holdTypeIdField.getName()));

        TableModels.registerColumn(valuationDateField, AssetAllocationReportResultType.INSTANCE.getField(valuationDateField.getName()));
        TableModels.registerColumn(holdTypeIdField, AssetAllocationReportResultType.INSTANCE.getField(holdTypeIdField.getName()));
      }
      // Returns only the dynamic columns; the static columns stay on INSTANCE.
      return builder.getObjectType();
    }

    /**
     * Loads aggregable indicators that are not rating indicators, sorts them by external code, and
     * skips empty or already seen codes. It then adds one DoubleField per IndicatorColumn, four
     * per indicator, named by the code, " : " and the target column's string form. Each field gets
     * its labels, a benchmark flag, a value operation and a header stringifier.
     */
    @NotNull
    void registerIndicatorColumns(final ObjectTypeBuilder builder, final ReadOnlyMoSet moSet, final MoDescriptionHandler descriptionHandler) {

      // Get all aggregable TIndicatorType
      List<ManagedObject> tIndicatorMos = moSet.getAll(TIndicatorTypeType.INSTANCE, new AndFilter(new MoFieldFilter(TIndicatorTypeType.IS_AGGREGABLE, true), TIndicatorTypeType.isNotRatingIndicatorFilter()));
      // Sorting in place fixes the column order by external code, independent of MoSet order.
      tIndicatorMos.sort(new MoFieldComparator(TIndicatorTypeType.EXT_CODE));

      // Create a fields for each one of them (with the right formats)
      Set<String> alreadyAddedFields = new HashSet<>();
      for (ManagedObject tIndicatorMo : tIndicatorMos) {
        String indicatorExtCode = tIndicatorMo.get(TIndicatorTypeType.EXT_CODE);
        // A repeated code would create a second builder field with the same name, so only its
        // first indicator in sorted order is used.
        if (StringUtils.isEmptyString(indicatorExtCode) || alreadyAddedFields.contains(indicatorExtCode)) {
          continue;
        }

        for (IndicatorColumn indicatorColumn : IndicatorColumn.values()) {
          // The same string is passed as both names given to FieldFactory.init.
          final String indicatorFieldName = indicatorExtCode + " : " + indicatorColumn.getTargetColumn();
          final DoubleField indicatorField = FieldFactory.init(builder, indicatorFieldName, indicatorFieldName) //
              .asDouble(indicatorColumn.getFormat());

          // Localized group (indicator) and column labels
          final String groupLocalized = TypeStringifiers.getStringifier(TIndicatorTypeType.INSTANCE).toString(tIndicatorMo, moSet);
          final String columnLocalized = descriptionHandler.getName(indicatorColumn.getTargetColumn());
          final DynamicInfo dynamicInfo = new DynamicInfo(groupLocalized, columnLocalized);
          indicatorField.registerAdditionalData(DynamicInfo.MODEL_ID, dynamicInfo);
          // True for BMK_VAL and BMK_WEIGHT, false for the portfolio columns.
          indicatorField.registerAdditionalData(DynamicInfo.IS_BMK_FIELD, indicatorColumn.isBenchmarkField());

          // Map its result to the matching TableModel in order to display the line values.
          TableModels.registerColumn(indicatorField, new DynamicIndicatorOperation(tIndicatorMo, indicatorColumn, indicatorField)) //
              .registerHeaderStringifier(new SimpleStringifier(indicatorColumn, tIndicatorMo, moSet));
        }
        // Recorded after the inner loop, so a later duplicate code is skipped whole.
        alreadyAddedFields.add(indicatorExtCode);
      }
    }

    /**
     * Sorts every typology type by EXT_CODE but names and deduplicates columns by getCode(). It
     * keeps a type only if an indicator has a SOURCE equal to that code, because that indicator's
     * id keys the indicator result lookup. Each kept type yields one soft link column per
     * RatingColumn, two in all.
     */
    @NotNull
    void registerRatingColumns(final ObjectTypeBuilder builder, final ReadOnlyMoSet moSet, final MoDescriptionHandler descriptionHandler) {

      // Get all TTypogenType
      List<ManagedObject> ratingMos = moSet.getAll(TTypogenTypeType.INSTANCE);

      // Create a field for each one of them (with the right format)
      ratingMos.sort(new MoFieldComparator(TTypogenTypeType.EXT_CODE));
      // Duplicate codes are dropped the same way as in registerIndicatorColumns.
      Set<String> alreadyAddedFields = new HashSet<>();
      for (ManagedObject typogenMo : ratingMos) {
        String ratingCode = typogenMo.getCode();
        if (StringUtils.isEmptyString(ratingCode) || alreadyAddedFields.contains(ratingCode)) {
          continue;
        }

        // Get the corresponding indicator MO
        ManagedObject indicatorMo = moSet.find(TIndicatorTypeType.INSTANCE, TIndicatorTypeType.SOURCE, ratingCode).getFirstOrNull();
        // With no matching indicator there is no key for the result lookup, so the type gets no
        // rating columns.
        if (indicatorMo == null) {
          continue;
        }
        for (RatingColumn ratingColumn : RatingColumn.values()) {
          final String ratingName = ratingCode + " : " + ratingColumn.getTargetColumn();
          // Declared as a soft link to typology values, though the accessor below returns the
          // value's display string.
          final LinkField ratingField = FieldFactory.init(builder, ratingName, ratingName).asSoftLink(TTypogenValueType.INSTANCE);

          // Localized group (rating type) and column labels
          final String groupLocalized = TypeStringifiers.getStringifier(TTypogenTypeType.INSTANCE).toString(typogenMo, moSet);
          final String columnLocalized = descriptionHandler.getName(ratingColumn.getTargetColumn());
          final DynamicInfo dynamicInfo = new DynamicInfo(groupLocalized, columnLocalized);
          ratingField.registerAdditionalData(DynamicInfo.MODEL_ID, dynamicInfo);
          ratingField.registerAdditionalData(DynamicInfo.IS_BMK_FIELD, ratingColumn.isBenchmarkField());

          // Map its result to the matching TableModel in order to display the line values.
          TableModels.registerColumn(ratingField, new DynamicAccessor(ratingField,
              new DynamicAccessor.ValueAccessor() {
                // For rows of another type the value comes from the field mapped by
                // getRatingField. For result rows the id is read through the underlying id field,
                // and the indicator result keyed by that id and the indicator id supplies the
                // rating value id. That id is then resolved to a typology value and stringified.
                public Object get(ManagedObject resultMo, ReadOnlyMoSet moSet) {
                  Integer typoValueId = null;
                  if (!AssetAllocationReportResultType.INSTANCE.equals(resultMo.getObjectType())) {
                    typoValueId = resultMo.get(HierarchyModePanel.ParentHoodType.getRatingField(ratingField));
                  }
                  else {
                    Field result = TableModels.getUnderlyingType(INSTANCE).getIdField();
                    // The cast requires the underlying id field to hold a Long; any other type
                    // throws ClassCastException.
                    Long resultId = (Long) resultMo.get(result);

                    // Find the corresponding AssetAllocationReportIndicatorResult
                    Key key = KeyBuilder.init(AssetAllocationReportIndicatorResultType.INSTANCE) //
                        .set(AssetAllocationReportIndicatorResultType.REP_ASSET_ALLOC_RESULT_ID, resultId) //
                        .set(AssetAllocationReportIndicatorResultType.INDICATOR, indicatorMo.get(TIndicatorTypeType.ID)) //
                        .getKey();
                    ManagedObject classifiedAggregatedMo = moSet.findMo(key);
                    // No indicator result for this row and indicator leaves typoValueId null.
                    if (classifiedAggregatedMo != null) {
                      // Reads PTF_RATING_VALUE or BMK_RATING_VALUE depending on which RatingColumn
                      // this column was built for.
                      typoValueId = classifiedAggregatedMo.get(ratingColumn.getTargetColumn());
                    }
                  }

                  // getFirstOrNull yields null when no typology value matches the id.
                  ManagedObject typoValueMo = moSet.find(TTypogenValueType.INSTANCE, TTypogenValueType.ID, typoValueId).getFirstOrNull();
                  return new TTypogenValueType.ExtNameMoStringifier().toString(typoValueMo, moSet);
                }

                public DynamicAccessor.DynamicTypeEnum getDynamicType() {
                  // Tells TableModels the column holds typology values.
                  return DynamicAccessor.DynamicTypeEnum.TYPOGEN;
                }
              })) //
              .registerHeaderStringifier(new SimpleStringifier(ratingColumn, typogenMo, moSet));
        }
        alreadyAddedFields.add(ratingCode);
      }
    }

    /**
     * Adds one nullable portfolio link per parenthood level from 0 up to the highest
     * PARENTHOOD_LEVEL inclusive. For example, a maximum of 2 gives LEVEL_0, LEVEL_1 and LEVEL_2.
     */
    private void registerFundInFundParenthoodColumns(final ObjectTypeBuilder builder, final ReadOnlyMoSet moSet, final MoDescriptionHandler descriptionHandler) {

      // Get all fund-in-fund parenthoods
      MoList parenthoodMos = moSet.getAll(FundInFundParenthoodType.INSTANCE);
      Integer maxLevel = MoUtils.getMax(parenthoodMos, FundInFundParenthoodType.PARENTHOOD_LEVEL);
      // A null maximum leaves no level to cover, so no parenthood columns are added.
      if (maxLevel == null) {
        return;
      }

      // Create a field for each parenthood level
      for (int currentLevel = 0; currentLevel <= maxLevel; currentLevel++) {
        String levelFieldName = "LEVEL_" + currentLevel;
        final LinkField ptfLevelField = FieldFactory.init(builder, levelFieldName, levelFieldName) //
            .setNullAllowed(true).asLink(PortfolioType.INSTANCE);

        String groupLocalized = descriptionHandler.getName(FundInFundParenthoodType.INSTANCE);
        // The label is the localized level field name, a space and the level number, and the same
        // string serves as the column header.
        String columnLocalized = descriptionHandler.getName(FundInFundParenthoodType.PARENTHOOD_LEVEL) + " " + currentLevel;
        ptfLevelField.registerAdditionalData(DynamicInfo.MODEL_ID, new DynamicInfo(groupLocalized, columnLocalized));
        // ParenthoodKeyAccessor receives the result row's parenthood id field, the parenthood id,
        // ancestor, portfolio and level fields, this column's level and a trailing 0.
        ptfLevelField.registerAdditionalData(DynamicInfo.IS_PARENTHOOD_FIELD, true);

        // Map its result to the matching TableModel in order to display the line values.
        TableModels.registerColumn(ptfLevelField, new ParenthoodKeyAccessor(ptfLevelField, AssetAllocationReportResultType.FIF_PARENTHOOD_ID, FundInFundParenthoodType.ID,
            FundInFundParenthoodType.ANCESTOR_ID, FundInFundParenthoodType.PORTFOLIO_ID, FundInFundParenthoodType.PARENTHOOD_LEVEL, currentLevel, 0))
            .registerHeaderStringifier(set -> columnLocalized);
      }
    }

    /**
     * Builds the header text once, at construction, in the MoSet's locale at that time; toString
     * ignores the MoSet it is later given.
     */
    private static class SimpleStringifier implements com.brabetor.core.mo.utils.SimpleStringifier {

      private String name;

      /**
       * Header for an indicator column: the indicator's stringified form, " : " and the target
       * column's string form.
       */
      private SimpleStringifier(final IndicatorColumn indicatorColumn, final ManagedObject indicatorMo, final ReadOnlyMoSet moSet) {
        final MoDescriptionHandler descriptionHandler = BrabetorMoDescriptionHandler.getInstanceForCurrent(moSet.getCurrentLocale());
        MoStringifier moStringifier = descriptionHandler.getStringifier(TIndicatorTypeType.INSTANCE);
        name = moStringifier.toString(indicatorMo, moSet);
        name += " : " + indicatorColumn.getTargetColumn();
      }

      /**
       * Header for a rating column, built the same way from the typology type.
       */
      private SimpleStringifier(final RatingColumn ratingColumn, final ManagedObject typogenMo, final ReadOnlyMoSet moSet) {
        final MoDescriptionHandler descriptionHandler = BrabetorMoDescriptionHandler.getInstanceForCurrent(moSet.getCurrentLocale());
        MoStringifier moStringifier = descriptionHandler.getStringifier(TTypogenTypeType.INSTANCE);
        name = moStringifier.toString(typogenMo, moSet);
        name += " : " + ratingColumn.getTargetColumn();
      }

      @Override
      public String toString(ReadOnlyMoSet moSet) {
        return name;
      }
    }

    /**
     * Shared by the indicator and rating enums so each constant names the indicator result field
     * it reads and whether it is a benchmark column.
     */
    interface LineToColumn<T extends Field> {
      T getTargetColumn();

      boolean isBenchmarkField();
    }

    /**
     * Inside this enum, PTF_WEIGHT and BMK_WEIGHT name the constants, not the outer static fields
     * of the same names.
     */
    enum IndicatorColumn implements LineToColumn<DoubleField> {
      PTF_VAL(AssetAllocationReportIndicatorResultType.PTF_VALUE, false),
      PTF_WEIGHT(AssetAllocationReportIndicatorResultType.PTF_WEIGHTED_VALUE, false),
      BMK_VAL(AssetAllocationReportIndicatorResultType.BMK_VALUE, true),
      BMK_WEIGHT(AssetAllocationReportIndicatorResultType.BMK_WEIGHTED_VALUE, true);

      private final DoubleField targetColumn;
      private final DoubleFormat format;
      private final boolean isBenchmarkField;

      IndicatorColumn(final DoubleField targetColumn, final boolean isBenchmarkField) {
        this.targetColumn = targetColumn;
        // Every constant gets SIMPLE, since the constructor takes no format; the indicator fields
        // are formatted with it.
        this.format = DoubleFormat.SIMPLE;
        this.isBenchmarkField = isBenchmarkField;
      }

      @Override
      public DoubleField getTargetColumn() {
        return targetColumn;
      }

      DoubleFormat getFormat() {
        return format;
      }

      public boolean isBenchmarkField() {
        return isBenchmarkField;
      }
    }

    /**
     * Two rating columns per typology type, read from the portfolio and benchmark rating value
     * fields of the indicator result.
     */
    enum RatingColumn implements LineToColumn<LinkField> {
      PTF_VAL(AssetAllocationReportIndicatorResultType.PTF_RATING_VALUE, false),
      BMK_VAL(AssetAllocationReportIndicatorResultType.BMK_RATING_VALUE, true);

      private final LinkField targetColumn;
      private final boolean isBenchmarkField;

      RatingColumn(final LinkField targetColumn, final boolean isBenchmarkField) {
        this.targetColumn = targetColumn;
        this.isBenchmarkField = isBenchmarkField;
      }

      @Override
      public LinkField getTargetColumn() {
        return targetColumn;
      }

      public boolean isBenchmarkField() {
        return isBenchmarkField;
      }
    }

    /**
     * Computes an indicator cell for one row, holding the indicator, the column kind and the
     * dynamic field it was registered for.
     */
    static class DynamicIndicatorOperation implements Operation<Double> {
      private final ManagedObject tIndicatorMo;
      final IndicatorColumn indicatorColumn;
      private final DoubleField indicatorField;

      private DynamicIndicatorOperation(final ManagedObject tIndicatorMo, final IndicatorColumn indicatorColumn, DoubleField indicatorField) {
        this.tIndicatorMo = tIndicatorMo;
        this.indicatorColumn = indicatorColumn;
        this.indicatorField = indicatorField;
      }

      @Override
      public Double eval(ManagedObject resultMo, ReadOnlyMoSet moSet) {
        // Rows that are not report results read the value from the field that
        // HierarchyModePanel.ParentHoodType maps to this indicator field.
        if (!AssetAllocationReportResultType.INSTANCE.equals(resultMo.getObjectType())) {
          return resultMo.get(HierarchyModePanel.ParentHoodType.getField(indicatorField));
        }

        Field result = TableModels.getUnderlyingType(INSTANCE).getIdField();
        // The cast requires the underlying id field to hold a Long, as in the rating accessor.
        Long resultId = (Long) resultMo.get(result);

        // Find the corresponding AssetAllocationReportIndicatorResult
        Key key = KeyBuilder.init(AssetAllocationReportIndicatorResultType.INSTANCE) //
            .set(AssetAllocationReportIndicatorResultType.REP_ASSET_ALLOC_RESULT_ID, resultId) //
            .set(AssetAllocationReportIndicatorResultType.INDICATOR, tIndicatorMo.get(TIndicatorTypeType.ID)).getKey();
        // The indicator result is keyed by the result row id plus the indicator's id.
        ManagedObject classifiedAggregatedMo = moSet.findMo(key);
        if (classifiedAggregatedMo != null) {
          return classifiedAggregatedMo.get(indicatorColumn.getTargetColumn());
        }
        // A result row with no indicator result for this indicator shows an empty cell.
        return null;
      }

      public void visit(Operation.OperationVisitor visitor) {

      }
    }
  }
}
