/*
 * Chooses, for each treatment object, which pre-processor prepares a cash-integration run. It
 * holds the field handles and portfolio signature supplied by the treatment type, which lets the
 * same class serve both cash treatment types. create reads the lot id: when it is null or the
 * default lot, it returns an all-portfolio pre-processor keyed on the portfolio field. Otherwise
 * it builds a strategy that resolves that lot over the treatment's start and end dates for a user.
 * That strategy goes to a lot pre-processor together with both link fields and the signature.
 */
package com.brabetor.treatments.repository.integration;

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

class IntegrationCashPreProcessorFactory implements SequencePreProcessorFactory {

    private final LinkField portfolioLotIdField;
    private final DateField startDateField;
    private final DateField endDateField;
    /**
     * This is the signature id of the portfolio variant of the treatment; it is forwarded only to
     * PortfolioLotPreProcessor.
     */
    private final int signaturePtfId;

    private final LinkField portfIdField;

    IntegrationCashPreProcessorFactory(LinkField portfolioLotId, LinkField portfIdField,
                                       DateField startDateField, DateField endDateField,
                                       int signaturePtfId) {
        this.portfIdField = portfIdField;
        this.portfolioLotIdField = portfolioLotId;
        this.startDateField = startDateField;
        this.endDateField = endDateField;
        this.signaturePtfId = signaturePtfId;
    }

    @Override
    public SequencePreProcessor create(ManagedObject treatmentMo, ServicesRepository servicesRepository, Db db, TaskFunctorRepository provider, TaskFunctorFactoryRepository taskFunctorFactoryRepository, MessageCollector messageCollector) {
        Integer portfLotId = treatmentMo.get(portfolioLotIdField);

        // The null check comes first, so a treatment without a lot never reaches the default-id
        // comparison.
        if (portfLotId == null || PortfolioLotType.DEFAULT_ID.equals(portfLotId)) {
            return AllPortfolioPreProcessor.createForAttribUsedWithoutAggregated(portfIdField, db);
        }

        // The lambda captures treatmentMo itself, so the start and end dates are read when the
        // strategy runs, not when it is built.
        PortfolioLotResolverStrategy resolverStrategy = (service, userId) -> {
            return service.resolveForPeriod(portfLotId,
                    treatmentMo.get(this.startDateField),
                    treatmentMo.get(this.endDateField),
                    userId
            );
        };

        return PortfolioLotPreProcessor.createAttribUsedOnly(portfolioLotIdField, portfIdField, signaturePtfId, resolverStrategy, servicesRepository, db);
    }
}
