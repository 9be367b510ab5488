/*
 * Validates a changed total-return setting. It skips settings of the guise category and throws for
 * entity types other than share, benchmark and index. For the rest it runs four independent checks
 * that each add an error to the report: target currency, calculation frequency, reference type and
 * reference id. The frequency check branches on the entity type. Shares go through
 * `ShareSourceHoldingFrequencyFromSettingCheck`, indexes are compared with the index's own
 * valuation frequency, and benchmarks only need a frequency to be present. The class keeps no
 * per-run state, so `reset` has nothing to clear.
 */
package com.brabetor.checks.functions.externalperf;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.checks.AbstractChangeMoCheck;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.portfolio.TotalReturnSettingType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TPerfSettingCategoryType;
import com.brabetor.metamodel.typology.utils.TFrequencyUtils;

import java.io.Serializable;

/**
 * Ensure that the setting (at least) has a frequency, a currency and a reference
 */
public class TotalReturnSettingCheck extends AbstractChangeMoCheck {

    /**
     * Id value treated as "not set" for the reference type, the reference id and an index's
     * valuation frequency.
     */
    private final static int UNDEFINED = -1;

    /**
     * Supplies display names of object types for the frequency messages, and is handed on to the
     * share frequency check.
     */
    private final MoDescriptionHandler descriptionHandler;

    public TotalReturnSettingCheck(final MoDescriptionHandler descriptionHandler) {
        this.descriptionHandler = descriptionHandler;
    }

    @Override
    public ObjectType getTargetType() {
        return TotalReturnSettingType.INSTANCE;
    }

    @Override
    public ObjectType[] getOtherExpectedTypes() {
        // Only the setting type itself is targeted; related objects are read from the set passed
        // in.
        return new ObjectType[] {};
    }

    @Override
    public void reset() {
    }

    @Override
    protected void processChangedMo(final ManagedObject settingMo, final ReadOnlyMoSet moSet, final MoReport report) {
        // No check for settings of guise category
        if (TPerfSettingCategoryType.GUISE_ID.equals(settingMo.get(TotalReturnSettingType.CATEGORY_ID))) {
            return;
        }

        // This id drives both the validation below and the dispatch in `checkSettingFrequency`.
        int entityTypeId = settingMo.get(TotalReturnSettingType.ENTITY_TYPE_ID);
        // Supported entity types: share, benchmark, index
        if (TEntityTypeType.PORTF_SHARE != entityTypeId && TEntityTypeType.BENCHMARK != entityTypeId && TEntityTypeType.INDEX != entityTypeId) {
            // An unsupported entity type aborts the check before any message is added, since the
            // frequency dispatch has no branch for it.
            throw new InvalidCodeException("Wrong entity type on setting : " + entityTypeId);
        }

        // All four checks run whatever the earlier ones found, so a single setting can collect
        // several errors.
        checkSettingCurrency(settingMo, moSet, report);
        checkSettingFrequency(settingMo, moSet, report, entityTypeId);
        checkSettingReferenceType(settingMo, report);
        checkSettingReference(settingMo, report);
    }

    /**
     * No reference id is needed when the reference type is null, undefined (-1) or
     * `BENCHMARK_IN_PORTF_SHARE`. A null type is reported separately by
     * `checkSettingReferenceType`. For any other type, a null or -1 reference id is an error on
     * `REF_ID`.
     */
    private void checkSettingReference(ManagedObject settingMo, MoReport report) {
        Integer refEntityTypeId = settingMo.get(TotalReturnSettingType.REF_ENTITY_TYPE_ID);
        // Reference types without a reference id to check
        if (refEntityTypeId == null || IntegerUtils.equals(refEntityTypeId, UNDEFINED) || IntegerUtils.equals(refEntityTypeId, TEntityTypeType.BENCHMARK_IN_PORTF_SHARE)) {
            return;
        }

        Integer refEntityId = settingMo.get(TotalReturnSettingType.REF_ID);
        if (refEntityId == null || IntegerUtils.equals(refEntityId, UNDEFINED)) {
            report.addMessage(settingMo.getKey(), TotalReturnSettingType.REF_ID,
                    Message.error("msg.indicator.setting.panel.noReference")
                            .set("SETTING", (Serializable) settingMo.get(TotalReturnSettingType.NAME)));
        }
    }

    /**
     * Only null is reported here; a type of -1 passes and also skips the reference id check.
     */
    private void checkSettingReferenceType(ManagedObject settingMo, MoReport report) {
        Integer refEntityTypeId = settingMo.get(TotalReturnSettingType.REF_ENTITY_TYPE_ID);
        if (refEntityTypeId == null) {
            report.addMessage(settingMo.getKey(), TotalReturnSettingType.REF_ENTITY_TYPE_ID,
                    Message.error("msg.indicator.setting.panel.noReferenceType")
                            .set("SETTING", (Serializable) settingMo.get(TotalReturnSettingType.NAME)));
        }
    }

    /**
     * Follows the target currency link and reports when the linked currency's id equals
     * `UNDEFINED_CURRENCY`.
     */
    private void checkSettingCurrency(ManagedObject settingMo, ReadOnlyMoSet moSet, MoReport report) {
        ManagedObject currencyMo = MoLinkUtils.findTargetMo(settingMo, TotalReturnSettingType.TARGET_CURRENCY_ID, moSet);
        if (IntegerUtils.equals(currencyMo.get(TCurrencyType.ID), TCurrencyType.UNDEFINED_CURRENCY)) {
            report.addMessage(settingMo.getKey(), TotalReturnSettingType.TARGET_CURRENCY_ID,
                    Message.error("msg.indicator.setting.panel.noTargetCurrency")
                            .set("SETTING", (Serializable) settingMo.get(TotalReturnSettingType.NAME)));
        }
    }

    /**
     * Resolves the calculation frequency and the entity, whose object type depends on
     * `entityTypeId`, then applies the rule for that entity type.
     */
    private void checkSettingFrequency(ManagedObject settingMo, ReadOnlyMoSet moSet, MoReport report, int entityTypeId) {
        ManagedObject calculFrequencyMo = MoLinkUtils.findTargetMo(settingMo, TotalReturnSettingType.PERF_FREQUENCY_ID, moSet);
        ObjectType entityObjectType = TEntityTypeType.getObjectTypeFromEntityType(entityTypeId);
        ManagedObject entityMo = MoLinkUtils.findTargetMo(settingMo, TotalReturnSettingType.ENTITY_ID, entityObjectType, moSet);

        if (TEntityTypeType.PORTF_SHARE == entityTypeId) {
            // Shares use the holding row, then share, then portfolio frequency chain, through a
            // fresh instance built with this check's handler.
            new ShareSourceHoldingFrequencyFromSettingCheck(descriptionHandler).checkSettingFrequencyConsistency(settingMo, moSet, report, calculFrequencyMo, entityMo);
        } else if (TEntityTypeType.BENCHMARK == entityTypeId) {
            checkSettingFrequencyForBenchmark(settingMo, report, calculFrequencyMo);
        } else if (TEntityTypeType.INDEX == entityTypeId) {
            checkSettingFrequencyForIndex(settingMo, moSet, report, calculFrequencyMo, entityMo);
        }
    }

    /**
     * A missing calculation frequency is reported first. Otherwise the index's valuation frequency
     * is only compared when it exists and its id is not -1, and an index without one passes
     * silently. The valuation frequency is looked up even when it is not needed.
     */
    private void checkSettingFrequencyForIndex(ManagedObject settingMo, ReadOnlyMoSet moSet, MoReport report, ManagedObject calculFrequencyMo, ManagedObject entityMo) {
        ManagedObject valuationFrequencyMo = MoLinkUtils.findTargetMo(entityMo, CompositeIndexType.FREQUENCY_ID, moSet);
        if (!TFrequencyUtils.isFrequencySet(calculFrequencyMo)) {
            report.addMessage(settingMo.getKey(), TotalReturnSettingType.PERF_FREQUENCY_ID,
                    Message.error("msg.indicator.setting.panel.noCalculFrequency")
                            .set("SETTING", (Serializable) settingMo.get(TotalReturnSettingType.NAME)));
        } else {
            if (valuationFrequencyMo == null || IntegerUtils.equals(UNDEFINED, valuationFrequencyMo.get(TFrequencyType.ID))) {
                return;
            }
            if (!TFrequencyUtils.isValidFrequency(valuationFrequencyMo, calculFrequencyMo)) {
                report.addMessage(settingMo.getKey(),
                        TotalReturnSettingType.PERF_FREQUENCY_ID,
                        Message.error("msg.indicator.setting.panel.frequencyNotValid")
                                .set("ENTITY", (Serializable) entityMo.get(CompositeIndexType.INDEX_NAME))
                                .set("ENTITY_TYPE", (descriptionHandler.getName(CompositeIndexType.INSTANCE)))
                                .setLgEntity("ENTITY_FREQUENCY", valuationFrequencyMo.getKey())
                                .setLgEntity("SETTING_FREQUENCY", calculFrequencyMo.getKey()));
            }
        }
    }

    /**
     * Benchmarks are not compared against any valuation frequency; only the setting's own
     * frequency must be set.
     */
    private void checkSettingFrequencyForBenchmark(ManagedObject settingMo, MoReport report, ManagedObject calculFrequencyMo) {
        if (!TFrequencyUtils.isFrequencySet(calculFrequencyMo)) {
            report.addMessage(settingMo.getKey(), TotalReturnSettingType.PERF_FREQUENCY_ID,
                    Message.error("msg.indicator.setting.panel.noCalculFrequency")
                            .set("SETTING", (Serializable) settingMo.get(TotalReturnSettingType.NAME)));
        }
    }
}
