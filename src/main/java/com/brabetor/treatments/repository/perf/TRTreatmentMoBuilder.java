/*
 * Builds a total-return treatment managed object through a fluent chain. launchOnEntity fixes the
 * entity and end date, each setter writes into one shared ManagedObjectBuilder, and get returns
 * the result. Periods can come from explicit ids, a period setting or a periods group. Each of
 * these three setters clears the other two, so only the last one called stays in effect.
 */
package com.brabetor.treatments.repository.perf;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.treatments.repository.utils.CalcOptionPeriodsParamTranslation;
import com.brabetor.treatments.repository.utils.IndicatorsParamTranslation;

import java.util.Date;

/**
 * Builds a TotalReturnTreatmentType object with signature 274; each with* call overwrites earlier
 * values for the same field.
 */
public class TRTreatmentMoBuilder implements TreatmentMoBuilder<TRTreatmentMoBuilder> {

    /**
     * Every setter writes into this one builder, and get reads from it.
     */
    private final ManagedObjectBuilder builder;

    /**
     * Private, so instances are created only through launchOnEntity.
     */
    private TRTreatmentMoBuilder(int entityType, int entityId, Date calculDate) {
        builder = ManagedObjectBuilder.init(TotalReturnTreatmentType.INSTANCE);
        builder.set(TotalReturnTreatmentType.INSTANCE.getSignatureIdField(), 274);
        builder.set(TotalReturnTreatmentType.ENTITY_TYPE, entityType);
        builder.set(TotalReturnTreatmentType.ENTITY_ID, entityId);
        builder.set(TotalReturnTreatmentType.CALCUL_DATE, calculDate);

        // Defaults are no life periods mode, no valuation-date mode, and series storage on.
        builder.set(TotalReturnTreatmentType.LIFE_PERIODS_MODE, false);
        builder.set(TotalReturnTreatmentType.AT_VALUATION_DATES, false);
        builder.set(TotalReturnTreatmentType.SHOULD_STORE_SERIE, true);
        
        // Starts with empty periods and indicators so those fields are always written, even if the
        // caller never sets them.
        this.withPeriods(new int[0]);
        // Because withPeriods also nulls the group and setting, those two fields get explicit
        // nulls from the start.
        this.withIndicators(new int[0]);
    }

    /**
     * The date given here becomes CALCUL_DATE, the end of the calculation, while BEGIN_DATE comes
     * from adHoc or multiDate.
     */
    public static TRTreatmentMoBuilder launchOnEntity(int entityType, int entityId, Date endDate) {
        return new TRTreatmentMoBuilder(entityType, entityId, endDate);
    }

	@Override
	public TRTreatmentMoBuilder adHoc(Date beginDate) {
		// This replaces any earlier period list. A later withPeriods, withPeriodsSetting or
		// withPeriodsGroup call would overwrite the ad hoc entry.
		builder.set(TotalReturnTreatmentType.BEGIN_DATE, beginDate);
		// 117: ad hoc period
		builder.set(TotalReturnTreatmentType.PERIODS, CalcOptionPeriodsParamTranslation.initialise().writePeriods(new int[] { 117 }));
        return this;
	}

	@Override
	public TRTreatmentMoBuilder multiDate(Date beginDate, int frequencyId) {
		// Periods are left untouched here, so they keep whatever was last set, which is empty by
		// default.
		builder.set(TotalReturnTreatmentType.BEGIN_DATE, beginDate);
		builder.set(TotalReturnTreatmentType.FREQUENCY_ID, frequencyId);
        return this;
	}

	@Override
	public TRTreatmentMoBuilder withPeriods(int[] periods) {
		builder.set(TotalReturnTreatmentType.PERIODS, CalcOptionPeriodsParamTranslation.initialise().writePeriods(periods));
        // Nulling group and setting leaves the explicit list as the only period source. For
        // example, withPeriodsGroup(5) then withPeriods({1, 2}) ends with a null group and periods
        // [1, 2].
        builder.set(TotalReturnTreatmentType.PERIODS_GROUP, (Integer) null);
        builder.set(TotalReturnTreatmentType.PERIODS_SETTING, (Integer) null);
        return this;
	}

	@Override
	public TRTreatmentMoBuilder withPeriodsSetting(int periodSettingId) {
		builder.set(TotalReturnTreatmentType.PERIODS_SETTING, periodSettingId);
		// An encoded empty list is written rather than null, so PERIODS keeps the translator's
		// format.
		builder.set(TotalReturnTreatmentType.PERIODS, CalcOptionPeriodsParamTranslation.initialise().writePeriods(new int[0]));
		builder.set(TotalReturnTreatmentType.PERIODS_GROUP, (Integer) null);
        return this;
	}

	@Override
	public TRTreatmentMoBuilder withPeriodsGroup(int periodsGroupId) {
		builder.set(TotalReturnTreatmentType.PERIODS_GROUP, periodsGroupId);
		builder.set(TotalReturnTreatmentType.PERIODS_SETTING, (Integer) null);
		builder.set(TotalReturnTreatmentType.PERIODS, CalcOptionPeriodsParamTranslation.initialise().writePeriods(new int[0]));
		return this;
	}


	/**
	 * Ids are stored in the form produced by IndicatorsParamTranslation. The constructor's empty
	 * array is the default.
	 */
	public TRTreatmentMoBuilder withIndicators(int[] indicatorIds) {
        builder.set(TotalReturnTreatmentType.INDICATORS, IndicatorsParamTranslation.initialise().writeIndicatorIds(indicatorIds));
        return this;
    }


	/**
	 * Taking an Integer lets the caller pass null to clear the filter.
	 */
	public TRTreatmentMoBuilder withSettingGroup(Integer settingGroupIdFilter) {
		builder.set(TotalReturnTreatmentType.SETTING_GROUP_ID_FILTER, settingGroupIdFilter);
		return this;
	}

	public TRTreatmentMoBuilder withConfig(Integer portfConfigId) {
		builder.set(TotalReturnTreatmentType.PORTF_CONFIG_ID, portfConfigId);
		return this;
	}

	public TRTreatmentMoBuilder withLifePeriod(boolean mode) {
		builder.set(TotalReturnTreatmentType.LIFE_PERIODS_MODE, mode);
		return this;
	}

	public TRTreatmentMoBuilder withTotalReturn(boolean mode){
		builder.set(TotalReturnTreatmentType.LAUNCH_TOTAL_RETURN, mode);
		return this;
	}

	public TRTreatmentMoBuilder withStats(boolean mode){
		builder.set(TotalReturnTreatmentType.LAUNCH_STATISTICS, mode);
		return this;
	}

	/**
	 * Returns the object built from every field set so far, including the constructor defaults.
	 */
	public ManagedObject get() {
		return this.builder.getMo();
	}
}
