/*
 * Expands one attribution treatment covering a date range into a sequence of child treatments. It
 * lists the dates for the requested frequency, most recent first, and works out the period ids to
 * compute at each date. It then builds a sequence that may start with one elementary treatment
 * spanning the whole range, followed by one parallel block holding a treatment per date. Every
 * child starts as a field-by-field copy of the parent, with its date, frequency and period fields
 * overridden. identifyPeriodsByDate must run first, because both the elementary step and the
 * per-date step read the map it builds.
 */
package com.brabetor.treatments.attrib;

import com.brabetor.calculator.utils.AttribBeginDateProvider;
import com.brabetor.calculator.utils.AttribPeriodUtils;
import com.brabetor.calculator.utils.InceptionDateUtils;
import com.brabetor.core.exception.MessageException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.sql.Db;
import com.brabetor.core.util.DateUtils;
import com.brabetor.functionaltools.FrequencyManager;
import com.brabetor.functionaltools.PeriodManager;
import com.brabetor.functionaltools.PortfolioManager;
import com.brabetor.functionaltools.periodsetting.PeriodsToCompute;
import com.brabetor.functionaltools.util.multidates.MultiDatesManager;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.treatments.ParallelTreatments;
import com.brabetor.treatments.Sequence;
import com.brabetor.treatments.SequenceBuilder;
import com.brabetor.treatments.SequencePreProcessor;
import com.brabetor.treatments.SequencialTreatments;
import com.brabetor.treatments.TechnicalMessageHandler;
import com.brabetor.treatments.repository.attrib.AttribTreatment;
import com.brabetor.treatments.repository.attrib.EquityAttribTreatmentType;
import com.brabetor.treatments.repository.attrib.FIAttribTreatmentType;
import com.brabetor.treatments.repository.processor.MessageCollector;
import com.brabetor.treatments.repository.utils.CalcOptionPeriodsParamTranslation;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class MultiDatePreProcessor implements SequencePreProcessor {
    private final ServicesRepository servicesRepository;
    private final Db db;
    private final MessageCollector messageCollector;
    /**
     * Supplies the Field handles used to read and write every parameter on the treatment objects.
     * The only-elementary, save-mode and remake-calculation fields may be null and are then
     * skipped.
     */
    private final AttribTreatment attribTreatment;

    public MultiDatePreProcessor(AttribTreatment attribTreatment,
                                 ServicesRepository servicesRepository,
                                 Db db, MessageCollector messageCollector) {
        this.attribTreatment = attribTreatment;
        this.servicesRepository = servicesRepository;
        this.db = db;
        this.messageCollector = messageCollector;
    }

    @Override
    public Sequence resolve(ManagedObject treatmentParentMo, Long taskExecId, int userId) throws MessageException {
        Integer portfId = (Integer) treatmentParentMo.get(attribTreatment.getPortfolioField());
        Date beginDate = treatmentParentMo.get(attribTreatment.getBeginDateField());
        Date endDate = treatmentParentMo.get(attribTreatment.getCalculDateField());
        Integer frequencyId = treatmentParentMo.get(attribTreatment.getFrequencyField());
        Integer configId = treatmentParentMo.get(attribTreatment.getConfigField());
        // The inception date is only used later, when computing the begin date of the elementary
        // treatment.
        Date inceptionDate = InceptionDateUtils.searchInceptionDate(portfId, configId, servicesRepository.get(PortfolioManager.class), TechnicalMessageHandler.NULL);

        MultiDatesManager multiDatesManager = MultiDatesManager.init(messageCollector);
        List<Date> sortedDatesMoreRecentFirst = multiDatesManager.getSortedDatesMoreRecentFirst(frequencyId, beginDate, endDate, db);
        // Stops here so that later code can read index 0 of the date list without checking for an
        // empty list.
        if (sortedDatesMoreRecentFirst.isEmpty()) {
            return null;
        }
        // Must come before computeElementaries, because the oldest begin date is derived from
        // these per-date periods.
        Map<Date, PeriodsByDateContainer> periodsByDateContainer = identifyPeriodsByDate(sortedDatesMoreRecentFirst, treatmentParentMo);

        SequencialTreatments sequencialTreatments = SequenceBuilder.init("Portfolio " + portfId, treatmentParentMo, taskExecId);
        sequencialTreatments.allowsWarning();

        // The elementary treatment is added to the sequence before the parallel block is opened,
        // so it comes ahead of every per-date treatment.
        computeElementaries(treatmentParentMo, sequencialTreatments, sortedDatesMoreRecentFirst, inceptionDate, periodsByDateContainer);

        ParallelTreatments parallelTreatments = sequencialTreatments.inParallel();
        for (Date date : sortedDatesMoreRecentFirst) {
            ManagedObject treatmentMo = computeChainedLinkedAtDate(date, treatmentParentMo, periodsByDateContainer);
            // Dates with no period left to compute get no treatment.
            if (treatmentMo == null) {
                continue;
            }
            parallelTreatments.addTreatment(treatmentMo);
        }

        return sequencialTreatments.get();
    }

    /**
     * For each date, builds a fresh PeriodsToCompute from the parent's period settings and gives
     * it the most recent date and the date's 1-based position. For example, with dates D3 > D2 >
     * D1, the call at D2 gets max D3 and position 2. The map is keyed by date, so a repeated date
     * keeps only its last entry.
     */
    private Map<Date, PeriodsByDateContainer> identifyPeriodsByDate(List<Date> sortedDatesMoreRecentFirst, ManagedObject treatmentParentMo) {
        Integer portfId = (Integer) treatmentParentMo.get(attribTreatment.getPortfolioField());
        Integer configId = treatmentParentMo.get(attribTreatment.getConfigField());
        boolean usePeriodSetting = Boolean.TRUE.equals(treatmentParentMo.get(attribTreatment.getUsePeriodSettingField()));
        String periods = treatmentParentMo.get(attribTreatment.getPeriodsField());
        Integer periodsSetting = treatmentParentMo.get(attribTreatment.getPeriodSettingField());
        Integer periodsGroup = treatmentParentMo.get(attribTreatment.getPeriodGroupField());
        Map<Date, PeriodsByDateContainer> periodsContainer = new HashMap<>();

        // Index 0 is the most recent date, because the list is sorted newest first and resolve has
        // already rejected an empty list.
        Date maxDate = sortedDatesMoreRecentFirst.get(0);
        int datesDone = 1;
        for (Date date : sortedDatesMoreRecentFirst) {
            int[] periodIds = PeriodsToCompute.initForAttribution(usePeriodSetting, periods, periodsSetting, periodsGroup, servicesRepository, TechnicalMessageHandler.DEFAULT)
                    .setCurrentMultiDatesLimits(maxDate, datesDone)
                    .retrievePeriodIds(portfId, configId, date);
            periodsContainer.put(date, new PeriodsByDateContainer(periodIds));
            datesDone++;
        }

        return periodsContainer;
    }

    private void computeElementaries(ManagedObject treatmentParentMo, SequencialTreatments sequencialTreatments,
                                     List<Date> sortedDatesMoreRecentFirst, Date inceptionDate,
                                     Map<Date, PeriodsByDateContainer> periodsByDateContainer) {
        // The elementary step exists only for treatment types that define an only-elementary
        // field.
        if (attribTreatment.getOnlyElementaryField() != null) {
            // one treatment covering the whole range, from the oldest needed begin date to the most recent date
            Date max = sortedDatesMoreRecentFirst.get(0);
            // Null when no date has any period id, in which case the elementary treatment gets a
            // null begin date.
            Date min = getOldestBeginDate(treatmentParentMo, inceptionDate, periodsByDateContainer);

            ManagedObjectBuilder managedObjectBuilder = copyTreatmentMo(treatmentParentMo);
            managedObjectBuilder.set(attribTreatment.getOnlyElementaryField(), false);
            managedObjectBuilder.set(attribTreatment.getFrequencyField(), (Integer) null);
            managedObjectBuilder.set(attribTreatment.getBeginDateField(), min);
            managedObjectBuilder.set(attribTreatment.getCalculDateField(), max);
            managedObjectBuilder.set(attribTreatment.getForMultiDatesField(), true);
            managedObjectBuilder.set(attribTreatment.getUsePeriodSettingField(), false);
            managedObjectBuilder.set(attribTreatment.getPeriodSettingField(), (Integer) null);
            managedObjectBuilder.set(attribTreatment.getPeriodGroupField(), (Integer) null);
            // The elementary run gets a fixed period string instead of the parent's period
            // setting, group and list, which are all cleared above.
            managedObjectBuilder.set(attribTreatment.getPeriodsField(), "117");
            // Applied last, so it overrides the save mode copied from the parent.
            forceSaveMode(managedObjectBuilder);
            sequencialTreatments.addTreatment(managedObjectBuilder.getMo());
        }
    }

    /**
     * Builds a PeriodManager for each date from that date's sorted period descriptors and keeps
     * the earliest begin date it reports. Because only the minimum is kept, the unordered HashMap
     * key iteration does not change the result. Returns null when every date has an empty period
     * list.
     */
    private Date getOldestBeginDate(ManagedObject treatmentParentMo, Date inceptionDate, Map<Date, PeriodsByDateContainer> periodsByDateContainer) {
        FrequencyManager frequencyManager = servicesRepository.get(FrequencyManager.class);
        Date beginDate = treatmentParentMo.get(attribTreatment.getBeginDateField());
        Date calculDate = treatmentParentMo.get(attribTreatment.getCalculDateField());
        // Anchors period begin dates on the portfolio inception date; the same provider is reused
        // for every date.
        AttribBeginDateProvider beginDateProvider = new AttribBeginDateProvider(inceptionDate, null);

        Date oldest = null;
        for (Date date : periodsByDateContainer.keySet()) {
            PeriodsByDateContainer container = periodsByDateContainer.get(date);
            int[] periodIds = container.periodIds;
            if (periodIds.length == 0) {
                continue;
            }

            // Sorting uses the parent's own begin and calculation dates, not the per-date date,
            // together with the inception date.
            List<TFrequencyType.PeriodDescriptor> periodDescriptors = getPeriodDescriptors(periodIds);
            AttribPeriodUtils.sortPeriodDescriptors(periodDescriptors, frequencyManager, beginDate, calculDate,
                    inceptionDate);
            PeriodManager periodManager = PeriodManager.initFromPeriods(periodDescriptors, date, beginDateProvider, servicesRepository);
            oldest = DateUtils.minDate(oldest, periodManager.getBeginDate());
        }

        return oldest;
    }

    /**
     * Wraps each id in a PeriodDescriptor, keeping the array order.
     */
    private List<TFrequencyType.PeriodDescriptor> getPeriodDescriptors(int[] periodIds) {
        return Arrays.stream(periodIds).boxed().map(integer -> new TFrequencyType.PeriodDescriptor(integer)).collect(Collectors.toList());
    }

    /**
     * Sets save mode 1 only when the treatment type defines a save-mode field.
     */
    private void forceSaveMode(ManagedObjectBuilder managedObjectBuilder) {
        if (attribTreatment.getSaveModeField() != null) {
            managedObjectBuilder.set(attribTreatment.getSaveModeField(), 1);
        }
    }

    /**
     * Builds the single-date child for currentDate, or returns null when that date has no periods,
     * including after the month-end filter below.
     */
    private ManagedObject computeChainedLinkedAtDate(Date currentDate, ManagedObject treatmentParentMo, Map<Date, PeriodsByDateContainer> periodsByDateContainer) {
        PeriodsByDateContainer periods = periodsByDateContainer.get(currentDate);
        if (periods == null || periods.periodIds.length == 0) {
            return null;
        }
        ManagedObjectBuilder managedObjectBuilder = copyTreatmentMo(treatmentParentMo);
        managedObjectBuilder.set(attribTreatment.getCalculDateField(), currentDate);
        // Clearing the begin date and frequency leaves the child with only a calculation date, so
        // it does not expand into a multi-date run itself.
        managedObjectBuilder.set(attribTreatment.getBeginDateField(), null);
        managedObjectBuilder.set(attribTreatment.getFrequencyField(), (Integer) null);
        managedObjectBuilder.set(attribTreatment.getForMultiDatesField(), true);
        if (attribTreatment.getOnlyElementaryField() != null) {
            managedObjectBuilder.set(attribTreatment.getOnlyElementaryField(), false);
        }
        if (attribTreatment.getRemakeCalculationField() != null) {
            managedObjectBuilder.set(attribTreatment.getRemakeCalculationField(), false);
        }

        int[] periodIds = periods.periodIds;
        // At month end, period 101 is left out for equity and fixed income attribution.
        if (DateUtils.isEndOfMonth(currentDate)
                && (treatmentParentMo.getObjectType().equals(EquityAttribTreatmentType.INSTANCE)
                || treatmentParentMo.getObjectType().equals(FIAttribTreatmentType.INSTANCE))) {
            // The stream spans the whole array. For example, ids {101, 3} at a month end for an
            // equity treatment become {3}, and {101} alone becomes empty and is rejected just
            // below.
            periodIds = Arrays.stream(periods.periodIds, 0, periods.periodIds.length).filter(frequency -> frequency != 101).toArray();
        }
        if (periodIds.length == 0) {
            return null;
        }
        // The child gets an explicit period list, so the group and period-setting fields are
        // cleared to keep them from taking effect instead.
        managedObjectBuilder.set(attribTreatment.getPeriodsField(), CalcOptionPeriodsParamTranslation.initialise().writePeriods(periodIds));
        managedObjectBuilder.set(attribTreatment.getPeriodGroupField(), (Integer) null);
        managedObjectBuilder.set(attribTreatment.getUsePeriodSettingField(), false);
        managedObjectBuilder.set(attribTreatment.getPeriodSettingField(), (Integer) null);
        forceSaveMode(managedObjectBuilder);
        return managedObjectBuilder.getMo();
    }

    private ManagedObjectBuilder copyTreatmentMo(ManagedObject treatmentParentMo) {
        // The target type is taken from the portfolio field, so every child has the same object
        // type as the fields this class writes.
        ObjectType objectType = attribTreatment.getPortfolioField().getObjectType();
        ManagedObjectBuilder managedObjectBuilder = ManagedObjectBuilder.init(objectType);

        // Copies every field value from the parent into a new builder; setting fields on the
        // builder does not change the parent object.
        for (Field field : objectType.getFields()) {
            managedObjectBuilder.set(field, treatmentParentMo.get(field));
        }
        return managedObjectBuilder;
    }

    /**
     * Holds the period ids computed for one date; an empty array means that date produces no
     * per-date treatment.
     */
    private static class PeriodsByDateContainer {
        private final int[] periodIds;
        private PeriodsByDateContainer(int[] periodIds) {
            this.periodIds = periodIds;
        }
    }
}
