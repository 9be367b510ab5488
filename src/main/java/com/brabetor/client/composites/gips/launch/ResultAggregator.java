/*
 * Builds a runtime object type with one boolean column per period plus a global column, then turns
 * composite and setting rows into rows of that type that flag which results already exist.
 * createObjectType must run first, because it sets objectType, keyField, globalField, the period
 * map and the period manager that every later method reads. getAggregatedResultMos matches
 * existing result rows to setting rows by a five-part key, and it computes composite and firm
 * flags from their child settings. The caller then queries hasResult, isNotEligiblePeriod and
 * isDesactivatedComposite. The last of these reads child counts that only the aggregation step
 * records.
 */
package com.brabetor.client.composites.gips.launch;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.gips.CompositeAndSettingType;
import com.brabetor.metamodel.gips.GipsCompositeResultType;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ResultAggregator
{
    /**
     * Maps each period id to its boolean column and is rebuilt by every createObjectType call.
     */
    private final Map<Integer, BooleanField> fieldByPeriodId = new HashMap<Integer, BooleanField>();
    /**
     * Maps a composite id to its number of direct child settings. Filled only by
     * getAggregatedResultMos and cleared at the start of each call.
     */
    private final Map<Integer, Integer> settingCountByComposite = new HashMap<Integer, Integer>();

    private final MoSet moSet;
    private ObjectType objectType;
    private LinkField keyField;
    private BooleanField globalField;
    private CompositePeriodManager compositePeriodManager;

    ResultAggregator(MoSet moSet)
    {
        this.moSet = moSet;
    }

    void createObjectType(List<Integer> periodIds, Date endDate)
    {
        // The map outlives calls, so it is cleared here; otherwise columns of an earlier type
        // would mix with the columns of the new one.
        fieldByPeriodId.clear();

        ObjectTypeBuilder builder = new ObjectTypeBuilder("ResultType").setTableName("RESULT_TYPE");

        // The key links to CompositeAndSettingType, so each result row shares its id with the
        // composite, setting or firm row it describes.
        keyField = FieldFactory.init(builder, "id", "ID").asLink(CompositeAndSettingType.INSTANCE);
        builder.addKey(keyField);

        globalField = FieldFactory.init(builder, "global", "GLOBAL").setDefaultValue(false).asBoolean();

        for (Integer periodId : periodIds)
        {
            // Column names come from the period id: period 7 becomes field "period_7", column
            // PERIOD_7, defaulting to false.
            final BooleanField booleanField = FieldFactory.init(builder, "period_" + periodId, "PERIOD_" + periodId).setDefaultValue(false).asBoolean();
            fieldByPeriodId.put(periodId, booleanField);
        }
        this.objectType = builder.getObjectType();

        // The period manager receives the map's key set, so it sees the same periods the type has
        // columns for.
        compositePeriodManager = CompositePeriodManager.init(fieldByPeriodId.keySet(), endDate, moSet);
    }

    ObjectType getObjectType()
    {
        return objectType;
    }

    List<ManagedObject> getAggregatedResultMos(List<ManagedObject> compositeResultMos, List<ManagedObject> compositeAndSettingMos)
    {
        settingCountByComposite.clear();

        // The keys of existing results are kept in a HashSet, so each setting-and-period lookup
        // below is a hash lookup rather than a scan.
        final Set<ResultKey> existingResultKeys = new HashSet<ResultKey>();
        for (ManagedObject compositeResultMo : compositeResultMos)
        {
            existingResultKeys.add(ResultKey.createFromResult(compositeResultMo));
        }

        List<ManagedObject> resultMos = new ArrayList<ManagedObject>();
        for (ManagedObject compositeAndSettingMo : compositeAndSettingMos)
        {
            final Integer settingId = compositeAndSettingMo.get(CompositeAndSettingType.ID);
            final ManagedObjectBuilder builder = ManagedObjectBuilder.init(objectType).set(keyField, settingId);

            // When there are no results at all, each row gets only its key, and every period and
            // global flag keeps its default of false. Composite rows still record their child
            // count so that isDesactivatedComposite works.
            if (existingResultKeys.isEmpty())
            {
                if (CompositeAndSettingType.isCompositeMo(compositeAndSettingMo))
                {
                    final List<ManagedObject> childrenMos = filterChildrenSettingMos(settingId, compositeAndSettingMos);
                    settingCountByComposite.put(settingId, childrenMos.size());
                }
                resultMos.add(builder.getMo());
            }
            else
            {
                Date compositeCreationDate = compositeAndSettingMo.get(CompositeAndSettingType.CREATION_DATE);
                // Eligibility depends on the row's creation date and feeds only the global flag.
                // The per-period flags cover every period column regardless.
                List<Integer> eligiblePeriodIds = compositePeriodManager.getEligiblePeriods(compositeCreationDate);

                // For a setting row, each period flag is true when a result exists with the same
                // composite, currency, return setting, reference slot and that period. The global
                // flag is the AND over eligible periods only. For example, with eligible periods
                // {3,5} and a result for 3 alone, global is false. With no eligible periods,
                // global stays true.
                if (CompositeAndSettingType.isSettingMo(compositeAndSettingMo))
                {
                    for (Map.Entry<Integer, BooleanField> entry : fieldByPeriodId.entrySet())
                    {
                        final Integer periodId = entry.getKey();
                        final BooleanField periodField = entry.getValue();
                        ResultKey key = ResultKey.createFromSetting(compositeAndSettingMo, periodId);
                        final boolean hasResultForPeriod = existingResultKeys.contains(key);
                        builder.set(periodField, hasResultForPeriod);
                    }

                    boolean hasAllResults = true;
                    for (Integer eligiblePeriodId : eligiblePeriodIds)
                    {
                        ResultKey key = ResultKey.createFromSetting(compositeAndSettingMo, eligiblePeriodId);
                        final boolean hasResultForPeriod = existingResultKeys.contains(key);
                        hasAllResults &= hasResultForPeriod;
                    }
                    builder.set(globalField, hasAllResults);
                    resultMos.add(builder.getMo());
                }
                else
                {
                    // Composite and firm rows take their flags from their direct setting children.
                    // Firm rows record no child count, so isDesactivatedComposite is false for
                    // them.
                    final List<ManagedObject> childrenMos = filterChildrenSettingMos(settingId, compositeAndSettingMos);
                    if (!CompositeAndSettingType.isFirmMo(compositeAndSettingMo))
                    {
                        settingCountByComposite.put(settingId, childrenMos.size());
                    }
                    // A row without child settings gets only its key, so all its flags stay false.
                    if (childrenMos.isEmpty())
                    {
                        resultMos.add(builder.getMo());
                    }
                    else
                    {
                        // A period flag is true only if every child has a result for that period.
                        // For example, two children with only one holding a period 4 result give
                        // false for period 4.
                        for (Map.Entry<Integer, BooleanField> entry : fieldByPeriodId.entrySet())
                        {
                            final Integer periodId = entry.getKey();
                            final BooleanField periodField = entry.getValue();
                            boolean hasAllResultsForPeriod = true;
                            for (ManagedObject childrenMo : childrenMos)
                            {
                                ResultKey key = ResultKey.createFromSetting(childrenMo, periodId);
                                hasAllResultsForPeriod &= existingResultKeys.contains(key);
                            }
                            builder.set(periodField, hasAllResultsForPeriod);
                        }

                        // Global is true only if every child has a result for every eligible
                        // period. An empty eligible list leaves it true.
                        boolean hasAllResults = true;
                        for (Integer eligiblePeriodId : eligiblePeriodIds)
                        {
                            for (ManagedObject childrenMo : childrenMos)
                            {
                                ResultKey key = ResultKey.createFromSetting(childrenMo, eligiblePeriodId);
                                final boolean hasResultForPeriod = existingResultKeys.contains(key);
                                hasAllResults &= hasResultForPeriod;
                            }
                        }
                        builder.set(globalField, hasAllResults);

                        resultMos.add(builder.getMo());
                    }
                }
            }
        }
        return resultMos;
    }

    /**
     * Looks up the aggregated row by id in the moSet parameter, which shadows the field of the
     * same name. A missing row gives false, and a null periodId reads the global flag instead of a
     * period column.
     */
    public boolean hasResult(ManagedObject compositeAndSettingMo, Integer periodId, ReadOnlyMoSet moSet)
    {
        final Integer compositeAndSettingId = compositeAndSettingMo.get(CompositeAndSettingType.ID);
        ManagedObject resultMo = moSet.findMo(KeyBuilder.createSingle(objectType, compositeAndSettingId));
        if (resultMo == null)
        {
            return false;
        }
        else
        {
            BooleanField periodField = periodId != null ? fieldByPeriodId.get(periodId) : globalField;
            return Boolean.TRUE.equals(resultMo.get(periodField));
        }
    }

    /**
     * With no period selected, a row counts as not eligible when it has no eligible period at all.
     * Otherwise the selected id must be absent from its eligible list. Boolean.FALSE.equals on the
     * autoboxed contains result is the same as negating it.
     */
    boolean isNotEligiblePeriod(ManagedObject compositeAndSettingMo, Integer selectedPeriodId)
    {
        final Date compositeCreationDate = compositeAndSettingMo.get(CompositeAndSettingType.CREATION_DATE);
        final List<Integer> eligiblePeriodIds = compositePeriodManager.getEligiblePeriods(compositeCreationDate);
        if (selectedPeriodId == null)
        {
            return eligiblePeriodIds.isEmpty();
        }
        else
        {
            return Boolean.FALSE.equals(eligiblePeriodIds.contains(selectedPeriodId));
        }
    }

    /**
     * True only for rows that were recorded with zero child settings. Settings, firms and any row
     * checked before aggregation are absent from the map and give false.
     */
    boolean isDesactivatedComposite(ManagedObject compositeAndSettingMo)
    {
        final Integer compositeAndSettingId = compositeAndSettingMo.get(CompositeAndSettingType.ID);
        if (!settingCountByComposite.containsKey(compositeAndSettingId)) return false;
        else return settingCountByComposite.get(compositeAndSettingId) == 0;
    }

    /**
     * Returns only direct children whose PARENT_ID equals settingId and which are flagged as
     * settings, so nested composites are not counted.
     */
    private List<ManagedObject> filterChildrenSettingMos(Integer settingId, List<ManagedObject> compositeAndSettingMos)
    {
        return MoUtils.filter(compositeAndSettingMos,
            new AndFilter(new MoFilter[]{
                new MoFieldFilter(CompositeAndSettingType.PARENT_ID, settingId),
                new MoFieldFilter(CompositeAndSettingType.IS_SETTING, true)}));
    }

    /**
     * Key that lets a result row and a setting row for a given period compare equal. equals and
     * hashCode cover all five fields and treat nulls as equal to each other.
     */
    private static class ResultKey
    {
        private final Integer compositeId;
        private final Integer currencyId;
        private final Integer periodId;

        private final Integer returnSettingId;
        private final Integer referenceSlotId;

        private ResultKey(Integer compositeId, Integer currencyId, Integer periodId, Integer returnSettingId, Integer referenceSlotId)
        {
            this.compositeId = compositeId;
            this.currencyId = currencyId;
            this.periodId = periodId;
            this.returnSettingId = returnSettingId;
            this.referenceSlotId = referenceSlotId;
        }

        /**
         * The period slot is filled from the result's FREQUENCY_ID. A result therefore matches a
         * setting key only when that frequency id equals the period id used to build the setting
         * key.
         */
        static ResultKey createFromResult(ManagedObject resultMo)
        {
            return new ResultKey(resultMo.get(GipsCompositeResultType.COMPOSITE_ID), resultMo.get(GipsCompositeResultType.CURRENCY_ID),
                resultMo.get(GipsCompositeResultType.FREQUENCY_ID), resultMo.get(GipsCompositeResultType.RETURN_SETTING),
                resultMo.get(GipsCompositeResultType.REFERENCE_SLOT_ID));
        }

        static ResultKey createFromSetting(ManagedObject compositeAndSettingMo, Integer periodId)
        {
            return new ResultKey(compositeAndSettingMo.get(CompositeAndSettingType.COMPOSITE_ID), compositeAndSettingMo.get(CompositeAndSettingType.CURRENCY_ID), periodId,
                compositeAndSettingMo.get(CompositeAndSettingType.RETURN_SETTING_ID), compositeAndSettingMo.get(CompositeAndSettingType.REFERENCE_SLOT_ID));
        }

        @Override
        public boolean equals(Object o)
        {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ResultKey resultKey = (ResultKey) o;

            if (returnSettingId != null ? !returnSettingId.equals(resultKey.returnSettingId) : resultKey.returnSettingId != null) return false;
            if (referenceSlotId != null ? !referenceSlotId.equals(resultKey.referenceSlotId) : resultKey.referenceSlotId != null) return false;
            if (compositeId != null ? !compositeId.equals(resultKey.compositeId) : resultKey.compositeId != null) return false;
            if (currencyId != null ? !currencyId.equals(resultKey.currencyId) : resultKey.currencyId != null) return false;
            return periodId != null ? periodId.equals(resultKey.periodId) : resultKey.periodId == null;
        }

        @Override
        public int hashCode()
        {
            // Combines the five fields with the usual multiply-by-31 scheme, with null counting as
            // 0. This keeps the hash consistent with equals, which HashSet lookups rely on.
            int result = compositeId != null ? compositeId.hashCode() : 0;
            result = 31 * result + (currencyId != null ? currencyId.hashCode() : 0);
            result = 31 * result + (periodId != null ? periodId.hashCode() : 0);
            result = 31 * result + (returnSettingId != null ? returnSettingId.hashCode() : 0);
            result = 31 * result + (referenceSlotId != null ? referenceSlotId.hashCode() : 0);
            return result;
        }
    }
}
