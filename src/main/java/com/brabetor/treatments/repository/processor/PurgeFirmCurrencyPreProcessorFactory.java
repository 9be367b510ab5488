/*
 * Chooses the purge pre-processor for a firm currency treatment from the check type stored on the
 * treatment object. create reads the check type and the start and end dates from the treatment and
 * wraps the dates in a period. It then passes the configured fields, the signature currency id,
 * the period and the services to either the missing FX rates pre-processor or the missing risk
 * free rates pre-processor. Any other check type yields no pre-processor.
 */
package com.brabetor.treatments.repository.processor;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.sql.Db;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.period.PeriodImpl;
import com.brabetor.metamodel.typology.internaltypology.TGipsCheckDataTypeType;
import com.brabetor.treatments.SequencePreProcessor;
import com.brabetor.treatments.SequencePreProcessorFactory;
import com.brabetor.treatments.repository.processor.firm.FirmCurrencyPreProcessor;
import com.brabetor.treatments.repository.processor.firm.FirmRiskFreeRateCurrencyPreProcessor;
import com.brabetor.treatments.taskFunctor.TaskFunctorFactoryRepository;
import com.brabetor.treatments.taskFunctor.TaskFunctorRepository;

import java.util.Date;

public class PurgeFirmCurrencyPreProcessorFactory implements SequencePreProcessorFactory {

    /**
     * Field descriptors that locate the firm, currency, check type and period dates on the
     * treatment object; they are passed unchanged to whichever pre-processor is built.
     */
    private final LinkField firmField;
    private final LinkField currencyField;
    private final LinkField checkTypeField;
    /**
     * Forwarded as is to either pre-processor; the factory itself does not read it.
     */
    private final int signatureCurrencyId;
    private final DateField startDateField;
    private final DateField endDateField;

    public PurgeFirmCurrencyPreProcessorFactory(LinkField firmField, LinkField currencyField, LinkField checkTypeField, int signatureCurrencyId, DateField startDateField, DateField endDateField) {
        this.firmField = firmField;
        this.currencyField = currencyField;
        this.checkTypeField = checkTypeField;
        this.signatureCurrencyId = signatureCurrencyId;
        this.startDateField = startDateField;
        this.endDateField = endDateField;
    }

    @Override
    public SequencePreProcessor create(ManagedObject treatmentMo, ServicesRepository servicesRepository, Db db, TaskFunctorRepository provider, TaskFunctorFactoryRepository taskFunctorFactoryRepository, MessageCollector messageCollector) {

        // The check type is compared with IntegerUtils.equals instead of ==, because == on two
        // boxed Integer values compares references, not values.
        Integer checkTypeId = treatmentMo.get(checkTypeField);
        // The period is built once, before the branch, so both pre-processors receive the same
        // period object along with the raw date fields.
        PeriodImpl period = new PeriodImpl(treatmentMo.get(startDateField), treatmentMo.get(endDateField));

        // missing FX rates check: firm currency purge
        if (IntegerUtils.equals(checkTypeId, Integer.valueOf(TGipsCheckDataTypeType.MISSING_FX_RATES))) {
            return new FirmCurrencyPreProcessor(firmField, currencyField, startDateField, endDateField, signatureCurrencyId, period, servicesRepository);
        }

        // missing risk free rates check: firm risk free rate currency purge
        if (IntegerUtils.equals(checkTypeId, Integer.valueOf(TGipsCheckDataTypeType.MISSING_RISK_FREE_RATES))) {
            return new FirmRiskFreeRateCurrencyPreProcessor(firmField, currencyField, startDateField, endDateField, signatureCurrencyId, period, servicesRepository);
        }

        // A check type that matches neither constant produces no pre-processor, so callers must
        // handle a null result.
        return null;
    }
}
