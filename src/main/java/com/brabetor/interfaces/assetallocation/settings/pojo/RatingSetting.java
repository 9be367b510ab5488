/*
 * Wraps a rating setting, bound to a parent report component setting by code, and links it to a
 * rating scale. loadCacheTypogenTypeAndIndicatorMo must run first. It finds the indicator type and
 * the typology type whose code matches this setting, then reads every value of that typology into
 * two lookups keyed by level times 100. getRatingLevel maps a value id to its scaled level, and
 * getNearestValueId maps a scaled level back to the closest value id. Levels shared by several
 * values are reported as warnings through the message handler.
 */
package com.brabetor.interfaces.assetallocation.settings.pojo;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.interfaces.assetallocation.settings.type.RatingSettingType;
import com.brabetor.metamodel.settings.CodeReferenceWithParent;
import com.brabetor.metamodel.typology.generic.TAggregatModeType;
import com.brabetor.metamodel.typology.generic.TAggregatModeType.AggregationMode;
import com.brabetor.metamodel.typology.generic.TIndicatorTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenValueType;
import com.brabetor.treatments.TechnicalMessageHandler;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlTransient;

import org.apache.commons.lang.StringUtils;

@XmlAccessorType(XmlAccessType.PROPERTY)
public class RatingSetting extends CodeReferenceWithParent<AssetAllocationReportComponentSetting> {

    /**
     * Typology type whose external code equals this setting's code; it is null until a load
     * succeeds.
     */
    private ManagedObject typogenTypeMo;
    /**
     * Indicator row of type 3 whose source is this setting's code; getIndicatorLinkId reads its
     * id.
     */
    private ManagedObject indicatorTypeMo;

    /**
     * Value id to level times 100, for non-negative levels only; when it is non-empty, a later
     * load skips the value scan.
     */
    private final Map<Integer, Integer> ratingLevelByValueId = new HashMap<Integer, Integer>();
    /**
     * Scaled level to the first value met at that level. It is sorted so that floor and ceiling
     * lookups can find the nearest level.
     */
    private final TreeMap<Integer, ManagedObject> ratingValueMoBylevel = new TreeMap<Integer, ManagedObject>();
    /**
     * Raw level to every value sharing it. It is filled only during a load and cleared at the end
     * of it.
     */
    private final MultiValuesHashMap<Integer, ManagedObject> duplicatedRatingValueMoBylevel =
        new MultiValuesHashMap<Integer, ManagedObject>();

    public RatingSetting() {
        super(RatingSettingType.INSTANCE, RatingSettingType.CODE, RatingSettingType.REPORT_COMPONENT_SETTING);
    }

    public RatingSetting(ManagedObject mo) {
        super(mo, RatingSettingType.CODE, RatingSettingType.REPORT_COMPONENT_SETTING);
    }

    @XmlAttribute
    public AggregationMode getAggregationMode() {
        Integer aggregatModeId = moBuilder.getMo().get(RatingSettingType.AGGREGATION_MODE);
        return TAggregatModeType.getAggregationModeFromId(aggregatModeId);
    }

    public void setAggregationMode(AggregationMode aggregationMode) {
        if (aggregationMode == null) {
            moBuilder.set(RatingSettingType.AGGREGATION_MODE, (Integer) null);
        }
        else {
            moBuilder.set(RatingSettingType.AGGREGATION_MODE, aggregationMode.getId());
        }
    }

    @XmlTransient
    public ManagedObject getTypogenTypeMo() {
        return typogenTypeMo;
    }

    /**
     * Returns false when either the indicator or the typology is missing, and true otherwise. Both
     * lookups run on every call, even when the values are already cached.
     */
    public boolean loadCacheTypogenTypeAndIndicatorMo(final Db db, TechnicalMessageHandler messageHandler) {
        indicatorTypeMo =
            db.getQueryBuilder(
                TIndicatorTypeType.INSTANCE,
                Constraints.and(Constraints.equal(TIndicatorTypeType.TYPE, 3),
                    Constraints.equal(TIndicatorTypeType.SOURCE, getCode()))).selectAll().getQuery().executeAsMoList()
                .getFirstOrNull();

        typogenTypeMo =
            db.getQueryBuilder(TTypogenTypeType.INSTANCE, Constraints.equal(TTypogenTypeType.EXT_CODE, getCode())).selectAll()
                .getQuery().executeAsMoList().getFirstOrNull();

        // The value scan needs the typology id, so a missing typology or indicator stops the load
        // before any value is read.
        if (indicatorTypeMo == null || typogenTypeMo == null) {
            return false;
        }
        if (!ratingLevelByValueId.isEmpty()) {
            return true;
        }
        // The order by level then id makes the first value at a level, the one kept in
        // ratingValueMoBylevel, the earliest in that order.
        final MoList allRatingsValue =
            db.getQueryBuilder(TTypogenValueType.INSTANCE,
                Constraints.equal(TTypogenValueType.TYPOGEN_TYPE_ID, typogenTypeMo.get(TTypogenTypeType.ID))).selectAll()
                .orderBy(new Field[] {TTypogenValueType.TYPOGEN_TYPE_ID, TTypogenValueType.TYPOGEN_LEVEL, TTypogenValueType.ID})
                .getQuery().executeAsMoList();

        for (ManagedObject ratingValueMo : allRatingsValue) {
            final Integer level = ratingValueMo.get(TTypogenValueType.TYPOGEN_LEVEL);

            // A value without a level cannot be ranked, so the whole load fails; values already
            // processed stay in the maps.
            if (level == null) {
                throw new InvalidDataException(Message.error("aa.engine.missing.rating.level")
                    .set("RATING_TYPOGEN_CODE", (Serializable) typogenTypeMo.get(TTypogenTypeType.EXT_CODE))
                    .set("RATING_VALUE_CODE", (Serializable) ratingValueMo.get(TTypogenValueType.EXT_CODE)));
            }

            final int multipliedLevel = getMultipliedLevel(level);

            // Negative levels are kept out of both lookups. Such values are neither rated nor
            // returned as nearest, and they are never flagged as duplicates.
            if (isLevelPositive(level)) {
                ratingLevelByValueId.put(ratingValueMo.get(TTypogenValueType.ID), multipliedLevel);
            }

            // The check is on the scaled key but the duplicate map uses the raw level. For
            // example, if values A, B and C all have level 2, A is stored at key 200, B adds A
            // then B under 2, and C adds only C.
            if (ratingValueMoBylevel.containsKey(multipliedLevel)) {
                if (!duplicatedRatingValueMoBylevel.containsKey(level)) {
                    duplicatedRatingValueMoBylevel.add(level, ratingValueMoBylevel.get(multipliedLevel));
                }
                duplicatedRatingValueMoBylevel.add(level, ratingValueMo);
            }
            else {
                if (isLevelPositive(level)) {
                    ratingValueMoBylevel.put(multipliedLevel, ratingValueMo);
                }
            }
        }

        // One warning per shared level, listing all the value codes at it, for instance "A, B, C".
        for (Integer level : duplicatedRatingValueMoBylevel.keySet()) {
            List<ManagedObject> ratingValueMos = duplicatedRatingValueMoBylevel.get(level);
            final List<String> ratingValueCodesList = MoUtils.getValues(ratingValueMos, TTypogenValueType.EXT_CODE);
            String ratingValueCodes = StringUtils.join(ratingValueCodesList, ", ");
            messageHandler.log(Message.warning("aa.engine.rating.level.used.several.times")
                .set("RATING_LEVEL", level)
                .set("RATING_TYPOGEN_CODE", (Serializable) typogenTypeMo.get(TTypogenTypeType.EXT_CODE))
                .set("RATING_VALUE_CODES", ratingValueCodes));
        }
        // Clearing the map keeps a later reload from reporting the same duplicates again.
        duplicatedRatingValueMoBylevel.clear();
        return true;
    }

    /**
     * Returns the level times 100, or null for an unknown id or a negative-level value.
     */
    public Integer getRatingLevel(Integer ratingValueId) {
        return ratingLevelByValueId.get(ratingValueId);
    }

    @XmlTransient
    public int getIndicatorLinkId() {
        // Needs a successful load first; the id is unboxed to int.
        return indicatorTypeMo.get(TIndicatorTypeType.ID);
    }

    /**
     * Takes a level on the same times-100 scale as getRatingLevel. It returns null for a null
     * level or an empty scale, and otherwise the id of the closest stored level.
     */
    public Integer getNearestValueId(Integer level) {
        if (level == null) {
            return null;
        }
        Map.Entry<Integer, ManagedObject> floor = ratingValueMoBylevel.floorEntry(level);
        Map.Entry<Integer, ManagedObject> ceil = ratingValueMoBylevel.ceilingEntry(level);
        if (floor == null && ceil == null) {
            return null;
        }
        if (floor == null) {
            return ceil.getValue().get(TTypogenValueType.ID);
        }
        if (ceil == null) {
            return floor.getValue().get(TTypogenValueType.ID);
        }
        // Ties go to the lower level. With keys 100 and 200 and an input of 150, both distances
        // are 50, so the value at 100 is returned.
        if ((level - floor.getKey()) <= (ceil.getKey() - level)) {
            return floor.getValue().get(TTypogenValueType.ID);
        }
        else {
            return ceil.getValue().get(TTypogenValueType.ID);
        }
    }

    private int getMultipliedLevel(final Integer level) {
        // Scales levels by 100 so that callers can work with fractional levels as integers, for
        // example 150 lies midway between levels 1 and 2.
        return level * 100;
    }

    private boolean isLevelPositive(final Integer level) {
        return level >= 0;
    }

}
