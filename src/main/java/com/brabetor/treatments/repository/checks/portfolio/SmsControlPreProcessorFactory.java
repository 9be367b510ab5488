/*
 * Chooses, for each treatment run, how the SMS control's sequence is prepared from the treatment's
 * managed object. create reads the lot link. With no lot or the default lot it returns an
 * AllPortfolioPreProcessor over the portfolio field. Otherwise it returns a
 * PortfolioLotPreProcessor whose resolver resolves the lot for the stored start/end period.
 */
package com.brabetor.treatments.repository.checks.portfolio;

import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.sql.Db;
import com.brabetor.functionaltools.lotcomposition.PortfolioLotResolverStrategy;
import com.brabetor.metamodel.param.PortfolioLotType;
import com.brabetor.treatments.SequencePreProcessor;
import com.brabetor.treatments.SequencePreProcessorFactory;
import com.brabetor.treatments.repository.processor.MessageCollector;
import com.brabetor.treatments.repository.processor.portfolio.AllPortfolioPreProcessor;
import com.brabetor.treatments.repository.processor.portfolio.PortfolioLotPreProcessor;
import com.brabetor.treatments.taskFunctor.TaskFunctorFactoryRepository;
import com.brabetor.treatments.taskFunctor.TaskFunctorRepository;

@SuppressWarnings("Duplicates")
class SmsControlPreProcessorFactory implements SequencePreProcessorFactory {
    /**
     * These field handles are read from the treatment object in create, so the same factory can
     * serve any treatment type that declares equivalent fields.
     */
    private final LinkField portfolioLotField;
    private final LinkField portfolioField;
    private final DateField startDateField;
    private final DateField endDateField;
    /**
     * Portfolio-level signature id passed through to PortfolioLotPreProcessor, for example 41 for
     * the SMS bond control.
     */
    private final int signaturePtfId;

    SmsControlPreProcessorFactory(LinkField portfolioLotField, LinkField portfolioField, DateField startDateField, DateField endDateField, int signaturePtfId) {
        this.portfolioLotField = portfolioLotField;
        this.portfolioField = portfolioField;
        this.startDateField = startDateField;
        this.endDateField = endDateField;
        this.signaturePtfId = signaturePtfId;
    }

    @Override
    public SequencePreProcessor create(ManagedObject treatmentMo, ServicesRepository servicesRepository, Db db, TaskFunctorRepository provider, TaskFunctorFactoryRepository taskFunctorFactoryRepository, MessageCollector messageCollector) {
        Integer portfLotId = treatmentMo.get(portfolioLotField);
        // The default lot id counts the same as no lot, so both take the AllPortfolioPreProcessor
        // route.
        if (portfLotId == null || PortfolioLotType.DEFAULT_ID.equals(portfLotId)) {
            return AllPortfolioPreProcessor.createForAttribUsed(portfolioField, db);
        } else {
            // The lambda reads the dates from treatmentMo only when the strategy is invoked, not
            // when create runs.
            PortfolioLotResolverStrategy resolverStrategy =
                    (service, userId) -> service.resolveForPeriod(portfLotId, treatmentMo.get(startDateField), treatmentMo.get(endDateField), userId);

            return PortfolioLotPreProcessor.createAttribUsedOnly(portfolioLotField, portfolioField, signaturePtfId, resolverStrategy, servicesRepository, db);
        }
    }
}
