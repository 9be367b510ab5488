/*
 * Describes the FIF_DYNAMIC_SETTINGS table of fund-in-fund look-through settings and decides
 * whether look-through goes into a given underlying portfolio. fundInFundIsActivated first calls
 * isFundInFundActivatedForHolding, which checks that the underlying portfolio allows fund-in-fund
 * analysis and, for look-through type 2, that the current depth stays within the stop level. If
 * the result is still true and full look-through is not forced, types 3 and 4 compare a fund
 * weight or a summed sub-fund weight with the threshold. Each refusal and each threshold outcome
 * is logged as an info message through the handler.
 */
package com.brabetor.metamodel.portfolio;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.FunctionalKeyUtils;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.operators.OpStringifierProperties;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.Stringifier;
import com.brabetor.core.util.stringifier.DoubleFormatStringifierUtils;
import com.brabetor.metamodel.portfolio.lookthrough.LookthroughState;
import com.brabetor.metamodel.typology.internaltypology.TDateSearchAlgorithmType;
import com.brabetor.metamodel.typology.internaltypology.TLookThroughTypeType;
import com.brabetor.treatments.TechnicalMessageHandler;

import org.jetbrains.annotations.NotNull;

import static com.brabetor.core.metamodel.builders.FieldFactory.init;
import static com.brabetor.core.mo.utils.stringifier.TypeStringifiers.setNamingField;

/**
 * Contains the Fund in fund dynamic settings
 */
public class FundInFundDynamicSettingsType {

  private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("FundInFundDynamicSettings").setTableName("FIF_DYNAMIC_SETTINGS");

  public static final ObjectType INSTANCE = builder.getObjectType();

  public static final IntegerField ID = init(builder, "id", "FIF_DYNAMIC_SETTINGS_ID").setNullAllowed(false).asInteger();
  public static final StringField CODE = init(builder, "code", "CODE").setAsUnique().asString(40);
  public static final StringField XML_FILTER = init(builder, "xmlFilter", "XML_FILTER").setNullAllowed(true).asXml();
  public static final LinkField FIF_DATE_SEARCH_ALGORITHM = init(builder, "fifDateSearchAlgorithm", "FIF_DATE_SEARCH_ALGORITHM").setNullAllowed(true)
      .asSoftLink(TDateSearchAlgorithmType.INSTANCE);
  public static final LinkField FIF_SETTINGS_NAME_ID = init(builder, "fifSettingsNameId", "FIF_SETTINGS_NAME_ID").asLink(FundInFundSettingsNameType.INSTANCE);

  public static final IntegerField STOP_LEVEL = init(builder, "stopLevel", "STOP_LEVEL").setNullAllowed(true).asInteger();
  /**
   * Both look-through type links default to 1; the checks below branch only on the ids 2, 3 and 4.
   */
  public static final LinkField ATTRIBUTION_LOOK_THROUGH_TYPE = init(builder, "attributionLookThroughType", "ATTRIBUTION_LOOK_THROUGH_TYPE").setDefaultValue(1).asSoftLink(TLookThroughTypeType.INSTANCE);
  public static final LinkField ASSET_ALLOC_LOOK_THROUGH_TYPE = init(builder, "assetAllocLookThroughType", "ASSET_ALLOC_LOOK_THROUGH_TYPE").setDefaultValue(1).asSoftLink(TLookThroughTypeType.INSTANCE);
  public static final DoubleField THRESHOLD = init(builder, "threshold", "THRESHOLD").setNullAllowed(true).asDouble(DoubleFormat.PERCENT);

  public static final IntegerField LOOKBACK_DAYS = init(builder, "lookbackDays", "LOOKBACK_DAYS").setNullAllowed(false).setDefaultValue(0).asInteger();

  static {
    builder.addKey(ID);
    builder.createIndexFromPk();

    // CODE is registered as naming field, code field and functional key, while the type
    // stringifier registered next renders a settings row from its linked settings name.
    setNamingField(builder, CODE);
    TypeStringifiers.setCodeField(builder, CODE);
    FunctionalKeyUtils.registerFunctionalKey(INSTANCE, CODE);

    TypeStringifiers.registerStringifier(INSTANCE, getFundInFundSettingMoStringifier());
  }

  /**
   * Builds the stringifier as a lambda. A null setting gives an empty string; otherwise the
   * FIF_SETTINGS_NAME_ID link is resolved against the supplied object set and the target's
   * EXT_NAME is returned.
   */
  private static MoStringifier getFundInFundSettingMoStringifier() {
    return (settingMo, moSet) -> {
      if (settingMo == null) {
        return "";
      }

      ManagedObject settingNameMo = MoLinkUtils.findTargetMo(settingMo, FIF_SETTINGS_NAME_ID, moSet);
      return settingNameMo.get(FundInFundSettingsNameType.EXT_NAME);
    };
  }

  /**
   * Percent formatter with trailing zeros removed, used to print the threshold and weights in the
   * log messages.
   */
  private static final Stringifier percentStringifier = DoubleFormatStringifierUtils.createFormatStringifier(DoubleFormat.PERCENT, new OpStringifierProperties(12, '.').withRemoveTrailingZeros());

  /**
   * fundInFundIsActivated reads whichever type field the state selects, but this method always
   * reads ASSET_ALLOC_LOOK_THROUGH_TYPE and is true only when it equals 3; a null setting gives
   * false.
   */
  public static boolean isIndividualThresholdModeActivated(ManagedObject fifDynamicSettingMo) {
    if (fifDynamicSettingMo == null) {
      return false;
    }
    return IntegerUtils.equals(3, fifDynamicSettingMo.get(ASSET_ALLOC_LOOK_THROUGH_TYPE));
  }

  /**
   * Works the same way as the check above but for the value 4; a null setting gives false.
   */
  public static boolean isThresholdOnRemainingFundsModeActivated(ManagedObject fifDynamicSettingMo) {
    if (fifDynamicSettingMo == null) {
      return false;
    }
    return IntegerUtils.equals(4, fifDynamicSettingMo.get(ASSET_ALLOC_LOOK_THROUGH_TYPE));
  }

  /**
   * Check if the look through of the fund is activated or not
   * @param fifDynamicSettingMo dynamic settings of the parent/master portfolio
   * @param underlyingPtfMo underlying portfolio MO
   * @param isMasterPortfolioAggregated true if the master is aggregated
   * @param lookthroughState lookthrough state
   * @param fundHoldingMo underlying fund holding MO
   * @param messageHandler message handler
   * @return true if the look through is activated
   */
  public static boolean fundInFundIsActivated(@NotNull ManagedObject fifDynamicSettingMo, @NotNull ManagedObject underlyingPtfMo, boolean isMasterPortfolioAggregated,
                                              LookthroughState lookthroughState, @NotNull ManagedObject fundHoldingMo, TechnicalMessageHandler messageHandler) {
    // The portfolio-level checks run first, and the threshold checks can only turn a true result
    // false, never undo a refusal.
    boolean isFundInFundActivated = isFundInFundActivatedForHolding(fifDynamicSettingMo, underlyingPtfMo, isMasterPortfolioAggregated, lookthroughState, messageHandler);

    // When full look-through is forced, the thresholds are skipped and the portfolio-level result
    // stands.
    if (isFundInFundActivated && lookthroughState.isNotForceFullLookThrough()) {

      // The type column is chosen by the state rather than fixed here, so the same settings row
      // can apply different modes.
      Integer lookThroughTypeId = fifDynamicSettingMo.get(lookthroughState.getLookTroughTypeField());
      Double threshold = fifDynamicSettingMo.get(THRESHOLD);

      // Individual threshold on the weight of the fund in its parent
      if (IntegerUtils.equals(3, lookThroughTypeId)) {
        Double fundWeightInParent = lookthroughState.getFundWeightInParent(fundHoldingMo);

        // The fund's own weight is compared with the threshold; with a 10% threshold, a fund
        // weighing 8% falls below it and is refused.
        boolean isFundAccepted = DoubleUtils.isGreaterOrEqualsThan(fundWeightInParent, threshold);
        String messageKey;
        if (!isFundAccepted) {
          messageKey = "msg.fundInFundDynamicSettings.noLookThrough.individualThreshold.below";
          isFundInFundActivated = false;
        } else {
          messageKey = "msg.fundInFundDynamicSettings.noLookThrough.individualThreshold.above";
        }

        // Logged whether the fund is kept or refused, with the portfolio name, the threshold and
        // the weight as percent text.
        messageHandler.log(Message.info(messageKey).set("UNDERLYING_PTF", underlyingPtfMo.get(PortfolioType.NAME)).set("THRESHOLD", percentStringifier.toString(threshold))
            .set("FUND_WEIGHT", percentStringifier.toString(fundWeightInParent)));

      // Threshold on the summed weight of the sub funds
      } else if (IntegerUtils.equals(4, lookThroughTypeId)) {
        // Unlike type 3, this compares a sum held by the state rather than the holding's own
        // weight; the rest mirrors the branch above, including logging both outcomes.
        Double subFundsWeightSum = lookthroughState
            .getFundWeightSum(fundHoldingMo.get(ATTRHoldingType.PORTFOLIO_ID), underlyingPtfMo.get(PortfolioType.ID));

        boolean isFundAccepted = DoubleUtils.isGreaterOrEqualsThan(subFundsWeightSum, threshold);
        String messageKey;
        if (!isFundAccepted) {
          messageKey = "msg.fundInFundDynamicSettings.noLookThrough.globalThreshold.below";
          isFundInFundActivated = false;
        } else {
          messageKey = "msg.fundInFundDynamicSettings.noLookThrough.globalThreshold.above";
        }

        messageHandler.log(Message.info(messageKey).set("UNDERLYING_PTF", underlyingPtfMo.get(PortfolioType.NAME)).set("THRESHOLD", percentStringifier.toString(threshold))
            .set("SUB_FUNDS_WEIGHT_SUM", percentStringifier.toString(subFundsWeightSum)));
      }
    }

    return isFundInFundActivated;
  }

  /**
   * Check if the look through of the fund is activated or not for parent(not fund holding specific)
   * @param fifDynamicSettingMo dynamic settings of the parent/master portfolio
   * @param underlyingPtfMo underlying portfolio MO
   * @param isMasterPortfolioAggregated true if the master is aggregated
   * @param lookthroughState lookthrough state
   * @param messageHandler message handler
   * @return true if the look through is activated
   */
  public static boolean isFundInFundActivatedForHolding(@NotNull ManagedObject fifDynamicSettingMo, @NotNull ManagedObject underlyingPtfMo,
                                                        boolean isMasterPortfolioAggregated, LookthroughState lookthroughState, TechnicalMessageHandler messageHandler) {

    // Starts as activated, so any type other than 2, including null, only needs the portfolio
    // permission.
    boolean isFundInFundActivated = true;

    // The underlying portfolio must allow fund in fund analysis
    if (!Boolean.TRUE.equals(underlyingPtfMo.get(PortfolioType.ALLOW_FUND_IN_FUND_ANALYSIS))) {
      messageHandler.log(Message.info("lookthrough.portfolio.notallowed").set("UNDERLYING_PTF", underlyingPtfMo.get(PortfolioType.NAME)));
      isFundInFundActivated = false;
    } else {
      Integer lookThroughTypeId = fifDynamicSettingMo.get(lookthroughState.getLookTroughTypeField());
      int currentDepth = lookthroughState.getDepth();
      // Look through only up to the configured stop level
      if (IntegerUtils.equals(2, lookThroughTypeId)) {

        Integer stopLevel = fifDynamicSettingMo.get(STOP_LEVEL);
        // When the master is aggregated, the depth counts one level less. With stop level 2 and
        // depth 3, an aggregated master still looks through (2 > 2 is false), while a plain one is
        // refused (3 > 2). A null stop level never refuses.
        if (stopLevel != null && (isMasterPortfolioAggregated ? (currentDepth - 1) : currentDepth) > stopLevel) {
          messageHandler.log(Message.info("msg.fundInFundDynamicSettings.noLookThrough.upToALevel").set("STOP_LEVEL", stopLevel)
              .set("UNDERLYING_PTF", underlyingPtfMo.get(PortfolioType.NAME)));
          isFundInFundActivated = false;
        }

      }
    }
    return isFundInFundActivated;
  }
}
