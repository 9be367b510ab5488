/*
 * Fluent builder for a KIID treatment object on one entity. The private constructor, reached only
 * through launchOnEntity, fixes signature 276, the entity, the calculation date, no valuation
 * dates and series storage, and starts with an empty explicit period list. Explicit periods, a
 * periods setting and a periods group are alternatives: each of the three period methods sets its
 * own field and clears the other two, so the last call wins. get returns the object built so far.
 */
package com.brabetor.treatments.repository.perf;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.treatments.repository.utils.CalcOptionPeriodsParamTranslation;

import java.util.Date;

public class KIIDTreatmentMoBuilder implements TreatmentMoBuilder<KIIDTreatmentMoBuilder> {

    private final ManagedObjectBuilder builder;

    private KIIDTreatmentMoBuilder(int entityType, int entityId, Date calculDate) {
        this.builder = ManagedObjectBuilder.init(KIIDTreatmentType.INSTANCE);

        builder.set(KIIDTreatmentType.INSTANCE.getSignatureIdField(), 276);
        builder.set(KIIDTreatmentType.ENTITY_TYPE, entityType);
        builder.set(KIIDTreatmentType.ENTITY_ID, entityId);
        builder.set(KIIDTreatmentType.CALCUL_DATE, calculDate);
        builder.set(KIIDTreatmentType.AT_VALUATION_DATES, false);
        builder.set(KIIDTreatmentType.SHOULD_STORE_SERIE, true);

        // Starting in explicit-periods mode with an empty list leaves PERIODS_GROUP and
        // PERIODS_SETTING null from the outset.
        withPeriods(new int[0]);
    }

    public static KIIDTreatmentMoBuilder launchOnEntity(int entityType, int entityId, Date endDate) {
        return new KIIDTreatmentMoBuilder(entityType, entityId, endDate);
    }

    @Override
    public KIIDTreatmentMoBuilder adHoc(Date beginDate) {
        // Always throws, so callers of the shared TreatmentMoBuilder interface must not choose
        // ad-hoc mode for KIID.
        throw new InvalidCodeException("Should not be there: AD-HOC is not supported by KIID");
    }

    @Override
    public KIIDTreatmentMoBuilder multiDate(Date beginDate, int frequencyId) {
        // BEGIN_DATE and FREQUENCY_ID are only set here, so they stay unset unless multiDate is
        // called.
        builder.set(KIIDTreatmentType.BEGIN_DATE, beginDate);
        builder.set(KIIDTreatmentType.FREQUENCY_ID, frequencyId);
        return this;
    }

    @Override
    public KIIDTreatmentMoBuilder withPeriods(int[] periods) {
        // The int array is encoded into PERIODS's stored form by
        // CalcOptionPeriodsParamTranslation. An empty array gives the same value the other two
        // modes write.
        builder.set(KIIDTreatmentType.PERIODS, CalcOptionPeriodsParamTranslation.initialise().writePeriods(periods));
        builder.set(KIIDTreatmentType.PERIODS_GROUP, (Integer) null);
        builder.set(KIIDTreatmentType.PERIODS_SETTING, (Integer) null);
        return this;
    }

    @Override
    public KIIDTreatmentMoBuilder withPeriodsSetting(int periodSettingId) {
        // The periods list is reset to the encoded empty array rather than null, matching the
        // constructor's default.
        builder.set(KIIDTreatmentType.PERIODS_SETTING, periodSettingId);
        builder.set(KIIDTreatmentType.PERIODS, CalcOptionPeriodsParamTranslation.initialise().writePeriods(new int[0]));
        builder.set(KIIDTreatmentType.PERIODS_GROUP, (Integer) null);
        return this;
    }

    @Override
    public KIIDTreatmentMoBuilder withPeriodsGroup(int periodsGroupId) {
        builder.set(KIIDTreatmentType.PERIODS_GROUP, periodsGroupId);
        builder.set(KIIDTreatmentType.PERIODS_SETTING, (Integer) null);
        builder.set(KIIDTreatmentType.PERIODS, CalcOptionPeriodsParamTranslation.initialise().writePeriods(new int[0]));
        return this;
    }

    public KIIDTreatmentMoBuilder withSettingGroup(Integer settingGroupIdFilter) {
        // Unlike the period methods, this touches no other field and accepts null.
        builder.set(KIIDTreatmentType.SETTING_GROUP_ID_FILTER, settingGroupIdFilter);
        return this;
    }

    public ManagedObject get() {
        return builder.getMo();
    }
}
