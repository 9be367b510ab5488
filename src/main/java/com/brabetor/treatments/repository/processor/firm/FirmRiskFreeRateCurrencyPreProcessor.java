/*
 * Expands a firm-level treatment with an empty currency into parallel per-currency treatments,
 * using the currencies the firm currencies service resolves for risk-free rates over the period
 * given at construction. resolve names the sequence after the firm and opens a parallel block. It
 * then adds, for each currency and period pair, a copy of the parent with that currency, the
 * pair's begin and end dates and the currency signature. It returns null when the record has no
 * firm or already carries a currency.
 */
package com.brabetor.treatments.repository.processor.firm;

import com.brabetor.core.exception.MessageException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.util.period.Period;
import com.brabetor.functionaltools.CurrencyOnPeriod;
import com.brabetor.functionaltools.FirmCurrenciesService;
import com.brabetor.treatments.ParallelTreatments;
import com.brabetor.treatments.Sequence;
import com.brabetor.treatments.SequenceBuilder;
import com.brabetor.treatments.SequencePreProcessor;
import com.brabetor.treatments.SequencialTreatments;
import com.brabetor.treatments.repository.processor.SequencePreProcessorUtils;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;

import java.util.Set;

public class FirmRiskFreeRateCurrencyPreProcessor implements SequencePreProcessor {

    private final LinkField firmField;
    private final LinkField currencyField;
    private final DateField startDateField;
    private final DateField endDateField;
    /**
     * Stored into the signature field of each generated record, so the copies are marked as
     * per-currency treatments.
     */
    private final int signatureCurrencyId;
    private final ServicesRepository servicesRepository;
    /**
     * Period passed to the service lookup; the factory derives it from the parent record's start
     * and end dates.
     */
    private final Period period;

    public FirmRiskFreeRateCurrencyPreProcessor(LinkField firmField, LinkField currencyField, DateField startDateField, DateField endDateField,
                                                int signatureCurrencyId, Period period, ServicesRepository servicesRepository) {
        this.firmField = firmField;
        this.currencyField = currencyField;
        this.startDateField = startDateField;
        this.endDateField = endDateField;
        this.signatureCurrencyId = signatureCurrencyId;
        this.servicesRepository = servicesRepository;
        this.period = period;
    }

    @Override
    public Sequence resolve(ManagedObject treatmentParentMo, Long taskExecId, int userId) throws MessageException {
        Integer firmId = treatmentParentMo.get(firmField);
        Integer currencyId = treatmentParentMo.get(currencyField);
        // Checks again, on the record given to resolve, the condition the factory used when it
        // built this instance.
        if (firmId != null && currencyId == null) {
            SequencialTreatments sequencialTreatments = SequenceBuilder.init(SequencePreProcessorUtils.getFirmName(firmId), treatmentParentMo, taskExecId);
            ParallelTreatments parallelTreatments = sequencialTreatments.inParallel();
            FirmCurrenciesService firmCurrenciesService = servicesRepository.get(FirmCurrenciesService.class);
            // Differs from the FX-rate variant only in this service call.
            Set<CurrencyOnPeriod> currencyOnPeriods = firmCurrenciesService.resolveForRiskFreeRates(firmId, period, userId);
            // With no currency to add, the parallel block is closed anyway and the sequence is
            // returned without branches being added.
            if (currencyOnPeriods.isEmpty()) {
                parallelTreatments.endParallel();
                return sequencialTreatments.get();
            }
            // One branch per element of the set; iteration order is not guaranteed, so branches
            // carry no meaningful order.
            for (CurrencyOnPeriod currencyOnPeriod : currencyOnPeriods) {
                ManagedObject execMo = createInternalExecMo(currencyOnPeriod, treatmentParentMo);
                parallelTreatments.addTreatment(execMo);
            }
            return parallelTreatments.endParallel().get();
        }
        return null;
    }

    /**
     * Copies each field of the parent into a new record of the firm field's type, then sets the
     * currency, dates and signature. Example: a parent with firm 3 whose currencies resolve to two
     * entries yields two copies of firm 3, each with one currency and that entry's begin and end
     * dates.
     */
    private ManagedObject createInternalExecMo(CurrencyOnPeriod currencyOnPeriod, ManagedObject treatmentByFirmMo) {
        ObjectType treatmentType = firmField.getObjectType();
        ManagedObjectBuilder managedObjectBuilder = ManagedObjectBuilder.init(treatmentType);
        for (Field field : treatmentType.getFields()) {
            managedObjectBuilder.set(field, treatmentByFirmMo.get(field));
        }
        // Placed after the copy so these values replace those copied from the parent.
        managedObjectBuilder.set(currencyField, currencyOnPeriod.getCurrencyId());
        Period launchPeriod = currencyOnPeriod.getLaunchPeriod();
        managedObjectBuilder.set(startDateField, launchPeriod.getBeginDate());
        managedObjectBuilder.set(endDateField, launchPeriod.getEndDate());
        managedObjectBuilder.set(TreatmentsUtils.getSignatureField(treatmentType), signatureCurrencyId);
        return managedObjectBuilder.getMo();
    }

}
