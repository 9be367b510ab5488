/*
 * Declares the ATTR_UDGROUP_PARAM table, which holds per-portfolio settings for a user-defined
 * group within a segment. Each row has required boolean flags that default to false, optional
 * links to an instrument reference, a yield curve and an off-benchmark bet, and two optional
 * booleans. Rows are keyed by portfolio, segment and group. The static block builds that key, its
 * index and a second index on the group alone, then registers a filter for the segment link.
 * isEmpty tells callers whether a row carries any setting that counts.
 */
package com.brabetor.metamodel.param;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.filter.LinkFieldFilters;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.metamodel.functions.rate.YieldCurveType;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.typology.TSegmentTypeType;
import com.brabetor.metamodel.typology.internaltypology.TOffBenchmarkBetType;

/**
 * Contains information of attribution group categories of ud groups.
 * 
 */
public class AttrUdgroupParamType {

  private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("AttrUdgroupParam").setTableName("ATTR_UDGROUP_PARAM");
  public static final ObjectType INSTANCE = builder.getObjectType();

  public static final LinkField ATPTF_ID = FieldFactory.init(builder, "atptfId", "ATPTF_ID").asLink(PortfolioType.INSTANCE);
  /**
   * A soft link, unlike the portfolio and group links, yet it is still part of the key.
   */
  public static final LinkField UD_SEGMENT_ID =
      FieldFactory.init(builder, "udSegmentId", "UD_SEGMENT_ID").asSoftLink(UdSegmentType.INSTANCE);
  public static final LinkField USER_DEFINED_GROUP_ID =
      FieldFactory.init(builder, "userDefinedGroupId", "USER_DEFINED_GROUP_ID").asLink(UdGroupType.INSTANCE);
  public static final BooleanField IS_LEVER =
      FieldFactory.init(builder, "isLever", "IS_LEVER").setNullAllowed(false).setDefaultValue(false).asBoolean();
  public static final BooleanField IS_DIVERSIFIED =
      FieldFactory.init(builder, "isDiversified", "IS_DIVERSIFIED").setNullAllowed(false).setDefaultValue(false).asBoolean();
  public static final LinkField ATINS_ID =
      FieldFactory.init(builder, "atinsId", "ATINS_ID").setNullAllowed(true).asLink(ATTRInstrRefType.INSTANCE);
  public static final BooleanField IS_RESIDU =
      FieldFactory.init(builder, "isResidu", "IS_RESIDU").setNullAllowed(false).setDefaultValue(false).asBoolean();
  public static final BooleanField IS_LIMITATION =
      FieldFactory.init(builder, "isLimitation", "IS_LIMITATION").setNullAllowed(false).setDefaultValue(false).asBoolean();
  public static final BooleanField IS_CALCULATED =
      FieldFactory.init(builder, "isCalculated", "IS_CALCULATED").setNullAllowed(false).setDefaultValue(false).asBoolean();
  public static final LinkField YIELD_CURVE_ID =
      FieldFactory.init(builder, "yieldCurveId", "YIELD_CURVE_ID").setNullAllowed(true).asLink(YieldCurveType.INSTANCE);
  public static final LinkField OFF_BENCHMARK_BET_ID = FieldFactory.init(builder, "offBenchmarkBetId", "OFF_BENCHMARK_BET_ID")
      .setNullAllowed(true).asSoftLink(TOffBenchmarkBetType.INSTANCE);

  /**
   * Optional and with no default, so null, TRUE and FALSE are three distinct states; isEmpty
   * treats any non-null value as a setting.
   */
  public static final BooleanField IS_ALLOCATION_ONLY =
      FieldFactory.init(builder, "isAllocationOnly", "IS_ALLOCATION_ONLY").setNullAllowed(true).asBoolean();

  public static final BooleanField HIDE_RETURNS = FieldFactory.init(builder, "hideReturns", "HIDE_RETURNS").setNullAllowed(true).asBoolean();



  static {
    builder.addKey(ATPTF_ID);
    builder.addKey(UD_SEGMENT_ID);
    builder.addKey(USER_DEFINED_GROUP_ID);
    builder.createIndexFromPk();
    // The group is the last key part, so this separate index serves lookups by group alone.
    builder.createIndex("AT_UDGROUP_PAR_IDX").add(USER_DEFINED_GROUP_ID);

    // Registers a filter on UD_SEGMENT_ID built from UdSegmentType.SEGMENT_TYPE_ID and
    // TSegmentTypeType.INSTRUMENT_CLASSIFICATION_ID, which ties the candidate segments to that
    // segment type.
    LinkFieldFilters.register(UD_SEGMENT_ID, new MoFieldFilter(UdSegmentType.SEGMENT_TYPE_ID, TSegmentTypeType.INSTRUMENT_CLASSIFICATION_ID));
  }

  /**
   * Returns true when no setting is present. The three required flags count only when TRUE, so
   * FALSE or null leaves the row empty. HIDE_RETURNS and IS_ALLOCATION_ONLY count whenever they
   * are non-null, so a row with HIDE_RETURNS set to FALSE and everything else unset returns false.
   * IS_RESIDU, IS_LIMITATION and ATINS_ID do not affect the result.
   */
  public static boolean isEmpty(ManagedObject paramMo) {

    // not (isLever || isDiversified || isCalculated || hideReturns || yieldCurveId || allocationOnly || offBenchmarkBetId)
    return !Boolean.TRUE.equals(paramMo.get(IS_LEVER)) && !Boolean.TRUE.equals(paramMo.get(IS_DIVERSIFIED))
        && !Boolean.TRUE.equals(paramMo.get(IS_CALCULATED)) && paramMo.get(HIDE_RETURNS) == null
        && paramMo.get(YIELD_CURVE_ID) == null && paramMo.get(IS_ALLOCATION_ONLY) == null && paramMo.get(OFF_BENCHMARK_BET_ID) == null;
  }
}
