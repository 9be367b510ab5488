/*
 * Builds a FirmCurrencyPreProcessor for treatment records that name a firm but no currency, and
 * returns null for all others. The launch period given to the pre-processor is built from the
 * record's start and end date fields when create runs. From the create arguments, only the
 * services repository is passed on; the database, task functor repositories and message collector
 * are not used.
 */
package com.brabetor.treatments.repository.processor.firm;

import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.sql.Db;
import com.brabetor.core.util.period.Period;
import com.brabetor.core.util.period.PeriodImpl;
import com.brabetor.treatments.SequencePreProcessor;
import com.brabetor.treatments.SequencePreProcessorFactory;
import com.brabetor.treatments.repository.processor.MessageCollector;
import com.brabetor.treatments.taskFunctor.TaskFunctorFactoryRepository;
import com.brabetor.treatments.taskFunctor.TaskFunctorRepository;

public class FirmCurrencyPreProcessorFactory implements SequencePreProcessorFactory {

    private final LinkField firmField;
    private final LinkField currencyField;
    private final int signatureCurrencyId;
    private final DateField startDateField;
    private final DateField endDateField;

    public FirmCurrencyPreProcessorFactory(LinkField firmField, LinkField currencyField, int signatureCurrencyId,
                                           DateField startDateField, DateField endDateField) {
        this.firmField = firmField;
        this.currencyField = currencyField;
        this.signatureCurrencyId = signatureCurrencyId;
        this.startDateField = startDateField;
        this.endDateField = endDateField;
    }

    @Override
    public SequencePreProcessor create(ManagedObject treatmentMo, ServicesRepository servicesRepository, Db db, TaskFunctorRepository provider,
            TaskFunctorFactoryRepository taskFunctorFactoryRepository, MessageCollector messageCollector) {

        if (treatmentMo.get(firmField) != null && treatmentMo.get(currencyField) == null) {
            // The dates are read from the same fields that the pre-processor later overwrites on
            // each generated record, with each currency's own dates.
            Period launchPeriod = new PeriodImpl(treatmentMo.get(startDateField), treatmentMo.get(endDateField));
            return new FirmCurrencyPreProcessor(firmField, currencyField, startDateField, endDateField, signatureCurrencyId,
                                                launchPeriod, servicesRepository);
        }
        // Null tells the caller that this factory does not expand the record.
        return null;
    }
}
