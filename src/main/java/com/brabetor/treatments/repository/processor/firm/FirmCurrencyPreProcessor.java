/*
 * Expands a firm-level treatment with an empty currency into one parallel treatment per currency
 * that the firm currencies service resolves for FX rates over the period given at construction.
 * resolve opens a sequence named after the firm and starts a parallel block. For each resolved
 * currency it adds a copy of the parent record, with that currency, its own launch dates and the
 * currency signature filled in. A record that already has a currency, or has no firm, is not
 * expanded, and resolve returns null.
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

public class FirmCurrencyPreProcessor implements SequencePreProcessor {

    private final LinkField firmField;
    private final LinkField currencyField;
    private final DateField startDateField;
    private final DateField endDateField;
    /**
     * Value written into the signature field of every generated per-currency record.
     */
    private final int signatureCurrencyId;
    /**
     * Launch period sent to the service; the factory builds it from the parent record's start and
     * end dates.
     */
    private final Period period;
    private final ServicesRepository servicesRepository;

    public FirmCurrencyPreProcessor(LinkField firmField, LinkField currencyField, DateField startDateField, DateField endDateField, int signatureCurrencyId,
                                    Period period, ServicesRepository servicesRepository) {
        this.firmField = firmField;
        this.currencyField = currencyField;
        this.startDateField = startDateField;
        this.endDateField = endDateField;
        this.signatureCurrencyId = signatureCurrencyId;
        this.period = period;
        this.servicesRepository = servicesRepository;
    }

    @Override
    public Sequence resolve(ManagedObject treatmentParentMo, Long taskExecId, int userId) throws MessageException {
        Integer firmId = treatmentParentMo.get(firmField);
        Integer currencyId = treatmentParentMo.get(currencyField);
        // Repeats the factory's condition against the record actually passed to resolve.
        if (firmId != null && currencyId == null) {
            String firmName = SequencePreProcessorUtils.getFirmName(firmId);
            SequencialTreatments sequencialTreatments = SequenceBuilder.init(firmName, treatmentParentMo, taskExecId);
            ParallelTreatments parallelTreatments = sequencialTreatments.inParallel();
            FirmCurrenciesService firmCurrenciesService = servicesRepository.get(FirmCurrenciesService.class);
            Set<CurrencyOnPeriod> currencyOnPeriods = firmCurrenciesService.resolveForFxRates(firmId, period, userId);
            // The parallel block opened above is still closed before the bare sequence is
            // returned, so no block stays open when no currency applies.
            if (currencyOnPeriods.isEmpty()) {
                parallelTreatments.endParallel();
                return sequencialTreatments.get();
            }
            // Adds one branch per currency and period pair; the set gives no ordering guarantee,
            // so branch order is not fixed.
            for (CurrencyOnPeriod currencyOnPeriod : currencyOnPeriods) {
                ManagedObject execMo = createInternalExecMo(currencyOnPeriod, treatmentParentMo);
                parallelTreatments.addTreatment(execMo);
            }
            return parallelTreatments.endParallel().get();
        }
        return null;
    }

    /**
     * Builds a record of the same type as the parent by copying every field, then overrides
     * currency, start date, end date and signature. Example: a parent with firm 7 and no currency,
     * resolved to two currencies, gives two records that both keep firm 7, each with one currency
     * and that currency's own begin and end dates.
     */
    private ManagedObject createInternalExecMo(CurrencyOnPeriod currencyOnPeriod, ManagedObject treatmentByFirmMo) {
        // Taking the type from the firm field assumes the parent is of that type, since each of
        // the type's fields is read from the parent.
        ObjectType treatmentType = firmField.getObjectType();
        ManagedObjectBuilder managedObjectBuilder = ManagedObjectBuilder.init(treatmentType);
        for (Field field : treatmentType.getFields()) {
            managedObjectBuilder.set(field, treatmentByFirmMo.get(field));
        }
        // These sets come after the copy loop so they replace the values copied from the parent.
        managedObjectBuilder.set(currencyField, currencyOnPeriod.getCurrencyId());
        Period launchPeriod = currencyOnPeriod.getLaunchPeriod();
        managedObjectBuilder.set(startDateField, launchPeriod.getBeginDate());
        managedObjectBuilder.set(endDateField, launchPeriod.getEndDate());
        managedObjectBuilder.set(TreatmentsUtils.getSignatureField(treatmentType), signatureCurrencyId);
        return managedObjectBuilder.getMo();
    }

}
