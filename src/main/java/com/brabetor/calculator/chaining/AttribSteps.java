/*
 * Tracks the progress of an attribution run as named steps, each spanning a date range.
 * createSteps registers, for each config, one elementary step and, unless elementaryOnly, one
 * chaining step per period id. AttribLauncher then marks those same names current and finished
 * through the start and end methods. Both sides build names with the same two helpers, so a step
 * is matched only when the config id and period id agree. The elementary step spans the begin date
 * computed over all periods together, while each chaining step uses its own period's begin date.
 */
package com.brabetor.calculator.chaining;

import com.brabetor.calculator.utils.AttribBeginDateProvider;
import com.brabetor.calculator.utils.AttribPeriodUtils;
import com.brabetor.calculator.utils.InceptionDateUtils;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.functionaltools.FrequencyManager;
import com.brabetor.functionaltools.PeriodManager;
import com.brabetor.functionaltools.PortfolioManager;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.server.tech.algos.treatmentservice.Progress;
import com.brabetor.treatments.TechnicalMessageHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AttribSteps extends Progress<Date, AttribSteps> {

    void startElementary(Integer configId) {
        setCurrentStep(getElementaryStepName(configId));
    }

    public void startChaining(Integer configId, int period) {
        setCurrentStep(getChainingStepName(configId, period));
    }

    void endChaining(Integer configId, int period) {
        endStep(getChainingStepName(configId, period));
    }

    void endElementary(Integer configId) {
        endStep(getElementaryStepName(configId));
    }

    public static AttribSteps createSteps(ManagedObject portfolioMo, Date calculDate, Date adhocBeginDate,
                                          List<ManagedObject> configsToCompute, int[] periodIds, boolean elementaryOnly,
                                          ServicesRepository servicesRepository, TechnicalMessageHandler logger) {
        AttribSteps steps = new AttribSteps();
        // Built once from periodIds and reused, then re-sorted, for every config.
        List<TFrequencyType.PeriodDescriptor> periodsDescriptor = new ArrayList<>();
        for (int frequencyId : periodIds) {
            TFrequencyType.PeriodDescriptor associatedPeriodId = new TFrequencyType.PeriodDescriptor(frequencyId);
            periodsDescriptor.add(associatedPeriodId);
        }
        PortfolioManager portfolioManager = servicesRepository.get(PortfolioManager.class);
        FrequencyManager frequencyManager = servicesRepository.get(FrequencyManager.class);

        for (ManagedObject configMo : configsToCompute) {
            Integer configId = configMo.get(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID);
            List<ManagedObject> configVersions = portfolioManager
                    .getAttrLinkPtfBench(portfolioMo.get(PortfolioType.ID), configId);

            // Looked up per config from its versions, so each config can have its own inception
            // date and begin dates.
            Date inceptionDate = InceptionDateUtils.searchInceptionDate(portfolioMo, configId, configVersions, logger);
            // Sorting repeats per config because it depends on that config's inception date; the
            // same list is reordered each time.
            AttribPeriodUtils.sortPeriodDescriptors(periodsDescriptor, frequencyManager, adhocBeginDate, calculDate,
                    inceptionDate);
            AttribBeginDateProvider beginDateProvider = new AttribBeginDateProvider(inceptionDate, adhocBeginDate);
            // Computed over all descriptors together, giving the widest begin date, which becomes
            // the start of the elementary step.
            PeriodManager periodManager = PeriodManager.initFromPeriods(periodsDescriptor, calculDate, beginDateProvider,
                    servicesRepository);
            Date periodBeginDate = periodManager.getBeginDate();
            steps.addStep(getElementaryStepName(configId), periodBeginDate, calculDate);
            // Skips the chaining steps for this config only; later configs still get their
            // elementary step.
            if (elementaryOnly) {
                continue;
            }
            for (TFrequencyType.PeriodDescriptor periodDescriptor : periodsDescriptor) {
                // Each period gets its own manager, so every chaining step starts at that period's
                // own begin date.
                periodManager =
                        PeriodManager.initFromPeriod(periodDescriptor, calculDate, beginDateProvider, servicesRepository);
                periodBeginDate = periodManager.getBeginDate();
                steps.addStep(getChainingStepName(configId, periodDescriptor.getPeriodId()), periodBeginDate, calculDate);
            }

        }
        return steps;
    }

    private static String getElementaryStepName(Integer configId) {
        // Example: config id 7 gives "config_7_elementaries"; a null id gives
        // "config_null_elementaries" through string concatenation.
        return "config_" + configId + "_elementaries";
    }

    private static String getChainingStepName(Integer configId, int periodId) {
        // Example: config 7 and period 3 give "config_7_chaining_3".
        return "config_" + configId + "_chaining_" + periodId;
    }
}
