/*
 * Resolves period ids for a calculation date. A period setting is loaded once per id into a
 * PeriodSettingStructure, which holds frequency ids grouped by end-of-period type plus a limiter
 * per type. getPeriodsOnSetting asks TEndOfPeriodTypeType which end-of-period types the date falls
 * on. It then merges the ids of every type whose limiter accepts the date and the count of
 * multi-dates already done. Group lookups cache their PeriodLotCompo rows per group id. Both
 * caches are plain HashMaps kept for the life of the instance.
 */
package com.brabetor.functionaltools.periodsetting;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.collections.ArrayUtils;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.functionaltools.PortfolioManager;
import com.brabetor.metamodel.param.PeriodLotCompoType;
import com.brabetor.metamodel.period.PeriodSettingAssocType;
import com.brabetor.metamodel.period.PeriodSettingLimitAssocType;
import com.brabetor.metamodel.period.PeriodSettingType;
import com.brabetor.metamodel.typology.internaltypology.TMultiDatesLimitsType;
import com.brabetor.metamodel.typology.period.TEndOfPeriodTypeType;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

public class PeriodsSettingServiceImpl implements PeriodsSettingService {
    private final ServicesRepository servicesRepository;
    private final Db db;

    /**
     * Keyed by setting id alone, so the end date and MoSet given on the first load are reused by
     * every later call for that id.
     */
    private final Map<Integer, PeriodSettingStructure> periodSettingById = new HashMap<>();
    /**
     * Rows per group id, loaded once and then served from memory.
     */
    private final Map<Integer, MoList> periodGroupAssocMosById = new HashMap<>();

    public PeriodsSettingServiceImpl(final ServicesRepository servicesRepository, final Db db) {
        this.servicesRepository = servicesRepository;
        this.db = db;
    }

    @Override
    public int[] retievePeriodIdsOnConfig(final int portfId, final int portfConfigId, final Date calculDate, final Date endDateForMultiDates,
            final int numberOfMultiDatesDone) {
        final PortfolioManager.Configuration configuration;
        // Any failure getting the portfolio manager or the configuration yields an empty array
        // rather than an exception.
        try {
            PortfolioManager portfolioManager = servicesRepository.get(PortfolioManager.class);
            configuration = portfolioManager.getConfiguration(portfId, portfConfigId);
        } catch (Exception ignored) {
            return new int[0];
        }
        return getPeriodsOnSetting(configuration.getPeriodsSettingId(), null, calculDate, endDateForMultiDates, numberOfMultiDatesDone);
    }

    @Override
    public int[] retievePeriodIdsInSetting(final int settingId, final Date calculDate, final Date endDateForMultiDates, final int numberOfMultiDatesDone) {
        return getPeriodsOnSetting(settingId, null, calculDate, endDateForMultiDates, numberOfMultiDatesDone);
    }

    @Override
    public int[] retievePeriodIdsInSetting(final int settingId, final MoSet moSet, final Date calculDate, final Date endDateForMultiDates,
            final int numberOfMultiDatesDone) {
        return getPeriodsOnSetting(settingId, moSet, calculDate, endDateForMultiDates, numberOfMultiDatesDone);
    }

    @Override
    public int[] retievePeriodIdsInGroup(final int groupId) {
        MoList periodMos = getOrLoadPeriodGroupAssocMos(groupId);
        // The TreeSet sorts the ids ascending and drops duplicates before conversion.
        final SortedSet<Integer> periodIds = new TreeSet<>(periodMos.getValues(PeriodLotCompoType.PERIOD_ID));
        // period 117 is always excluded from the group result
        periodIds.remove(117);
        return ArrayUtils.toPrimitive(periodIds);
    }

    private MoList getOrLoadPeriodGroupAssocMos(final int groupId) {
        if (periodGroupAssocMosById.containsKey(groupId)) {
            return periodGroupAssocMosById.get(groupId);
        }
        // All columns of the PeriodLotCompo rows for this group; an empty result is cached too.
        MoList groupAssocMos = db.getQueryBuilder(PeriodLotCompoType.INSTANCE, Constraints.equal(PeriodLotCompoType.PERIOD_LOT_ID, groupId))
                .selectAll().getQuery().executeAsMoList();
        periodGroupAssocMosById.put(groupId, groupAssocMos);
        return groupAssocMos;
    }

    private int[] getPeriodsOnSetting(final Integer periodsSettingId, final MoSet moSet, final Date calculDate, final Date endDateForMultiDates,
            final int numberOfMultiDatesDone) {
        final PeriodSettingStructure periodSetting = getOrLoadPeriodsSetting(periodsSettingId, endDateForMultiDates, moSet);
        // Null means no setting row was found for the id.
        if (periodSetting == null) {
            return new int[0];
        }
        final Integer endOfWeekDayType = periodSetting.periodSettingMo.get(PeriodSettingType.END_OF_WEEK_DAY);
        // The setting's end-of-week day feeds into deciding which end-of-period types the
        // calculation date falls on.
        final List<Integer> endOfPeriodTypeIds = TEndOfPeriodTypeType.retrieveEndOfPeriodType(calculDate, endOfWeekDayType);
        final SortedSet<Integer> periodIds = new TreeSet<>();
        // Ids are merged across types, so if one type gives {3,5} and another {5,7} the result is
        // [3,5,7].
        for (final Integer endOfPeriodTypeId : endOfPeriodTypeIds) {
            periodIds.addAll(periodSetting.getPeriods(endOfPeriodTypeId, calculDate, numberOfMultiDatesDone));
        }
        return ArrayUtils.toPrimitive(periodIds);
    }

    private PeriodSettingStructure getOrLoadPeriodsSetting(final Integer periodsSettingId, final Date endDateForMultiDates, final MoSet moSet) {
        // containsKey rather than a null check, so a setting cached as missing (null) is not
        // queried again.
        if (periodSettingById.containsKey(periodsSettingId)) {
            return periodSettingById.get(periodsSettingId);
        }
        final PeriodSettingStructure periodSettingStructure = PeriodSettingStructure.init(periodsSettingId, endDateForMultiDates, db, moSet);
        periodSettingById.put(periodsSettingId, periodSettingStructure);
        return periodSettingStructure;
    }

    private static class PeriodSettingStructure {
        private final ManagedObject periodSettingMo;
        private final MultiValuesHashMap<Integer, Integer> periodIdsByEndOfPeriodTypeId = new MultiValuesHashMap<>();
        /**
         * A type with no limit row has no entry here, and getPeriods then applies no limit to it.
         */
        private final Map<Integer, TMultiDatesLimitsType.Limiter> limitByEndOfPeriodTypeId = new HashMap<>();

        private PeriodSettingStructure(final ManagedObject periodSettingMo) {
            this.periodSettingMo = periodSettingMo;
        }

        private static PeriodSettingStructure init(final Integer periodsSettingId, final Date endDateForMultiDates, final Db db, final MoSet moSet) {
            final ManagedObject periodSettingMo = loadPeriodSettingMo(periodsSettingId, db, moSet);
            // A missing setting yields null, which the caller caches as is.
            if (periodSettingMo == null) {
                return null;
            }
            final PeriodSettingStructure periodSettingStructure = new PeriodSettingStructure(periodSettingMo);
            periodSettingStructure.load(endDateForMultiDates, db, moSet);
            return periodSettingStructure;
        }

        private void load(final Date endDateForMultiDates, final Db db, final MoSet externalMoSet) {
            final Integer periodSettingId = periodSettingMo.get(PeriodSettingType.ID);

            // Each association row files its frequency id under its end-of-period id.
            MoList mos = loadAssocMos(db, externalMoSet, periodSettingId);
            for (final ManagedObject assocMo : mos) {
                periodIdsByEndOfPeriodTypeId.add(assocMo.get(PeriodSettingAssocType.END_OF_PERIOD_ID),
                        assocMo.get(PeriodSettingAssocType.FREQUENCY_ID));
            }

            mos = loadLimitAssocMos(db, externalMoSet, periodSettingId);
            // The built-in limit types, looked up by each row's limit id to get its limiter
            // factory.
            final MoSet moSet = MoSetBuilder.init().addAll(TMultiDatesLimitsType.INSTANCE.getInitialMos()).getMoSet();

            for (final ManagedObject assocMo : mos) {
                final Integer limitId = assocMo.get(PeriodSettingLimitAssocType.LIMIT_ID);
                Object o = moSet.findMo(KeyBuilder.createSingle(TMultiDatesLimitsType.INSTANCE, limitId));
                // An unknown limit id, or no end date, falls back to the no-limit entry, so a real
                // limit is used only when an end date is given.
                if (o == null || endDateForMultiDates == null) {
                    o = TMultiDatesLimitsType.MO_NO_LIMIT;
                }
                final TMultiDatesLimitsType.LimiterFactory factory = ((ManagedObject) o).get(TMultiDatesLimitsType.LIMITER_FACTORY);
                final TMultiDatesLimitsType.Limiter limiter = factory.create(endDateForMultiDates);
                // If two limit rows share an end-of-period type, the later one replaces the
                // earlier.
                limitByEndOfPeriodTypeId.put(assocMo.get(PeriodSettingLimitAssocType.END_OF_PERIOD_ID), limiter);
            }
        }

        private static ManagedObject loadPeriodSettingMo(final Integer periodsSettingId, final Db db, final MoSet externalMoSet) {
            // With no external MoSet the setting is queried from the database (first row or null);
            // otherwise it is looked up in that set only.
            if (externalMoSet == null) {
                return db.getQueryBuilder(PeriodSettingType.INSTANCE, Constraints.equal(PeriodSettingType.ID, periodsSettingId)).selectAll().getQuery()
                        .executeAsMoList().getFirstOrNull();
            } else {
                return externalMoSet.findMo(KeyBuilder.createSingle(PeriodSettingType.INSTANCE, periodsSettingId));
            }
        }

        private MoList loadLimitAssocMos(final Db db, final MoSet externalMoSet, final Integer periodSettingId) {
            // The same source rule as the setting itself: database when no MoSet is given,
            // otherwise the MoSet.
            if (externalMoSet == null) {
                return db.getQueryBuilder(PeriodSettingLimitAssocType.INSTANCE,
                        Constraints.equal(PeriodSettingLimitAssocType.PERIOD_SETTING_ID, periodSettingId)).selectAll().getQuery().executeAsMoList();
            } else {
                return externalMoSet.find(PeriodSettingLimitAssocType.INSTANCE, PeriodSettingLimitAssocType.PERIOD_SETTING_ID, periodSettingId);
            }
        }

        private MoList loadAssocMos(final Db db, final MoSet moSet, final Integer periodSettingId) {
            // Follows the same database-or-MoSet choice for the frequency associations.
            if (moSet == null) {
                return db.getQueryBuilder(PeriodSettingAssocType.INSTANCE, Constraints.equal(PeriodSettingAssocType.PERIOD_SETTING_ID, periodSettingId))
                        .selectAll().getQuery().executeAsMoList();
            } else {
                return moSet.find(PeriodSettingAssocType.INSTANCE, PeriodSettingAssocType.PERIOD_SETTING_ID, periodSettingId);
            }
        }

        public List<Integer> getPeriods(final Integer endOfPeriodTypeId, final Date currentDate, final int numberOfMultiDatesDone) {
            final List<Integer> periodIds = periodIdsByEndOfPeriodTypeId.get(endOfPeriodTypeId);
            final TMultiDatesLimitsType.Limiter limiter = limitByEndOfPeriodTypeId.get(endOfPeriodTypeId);
            // A limiter that rejects the date and multi-date count suppresses every period of this
            // type; otherwise the stored ids are returned.
            if ((limiter != null) && !limiter.accept(currentDate, numberOfMultiDatesDone)) {
                return Collections.emptyList();
            }
            return periodIds;
        }

    }

}
