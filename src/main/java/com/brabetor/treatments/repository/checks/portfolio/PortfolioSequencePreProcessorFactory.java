/*
 * Chooses how a portfolio check's sequence is pre-processed, based on the lot value stored in the
 * treatment object. Treatment types construct it with their lot, portfolio and date fields and a
 * signature id. create reads the lot and dates from the object and branches on the lot id. A real
 * lot id (non-null and not DEFAULT_ID) builds a PortfolioLotPreProcessor with a resolver for that
 * lot over the period. Anything else builds an AllPortfolioPreProcessor without aggregated
 * portfolios.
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

import java.util.Date;

/**
 * Stateless after construction, so one instance can serve every treatment object of the type that
 * registered it.
 */
public class PortfolioSequencePreProcessorFactory implements SequencePreProcessorFactory {

    private final DateField startDateField;
    private final DateField endDateField;
    /**
     * Forwarded only to the lot branch; the all-portfolio branch ignores it.
     */
    private final int signatureId;
    private final LinkField lotField;
    private final LinkField ptfIdField;

    /**
     * Callers pass the lot field before the portfolio field; swapping them would make create read
     * the portfolio id as a lot.
     */
    public PortfolioSequencePreProcessorFactory(LinkField lotField, LinkField ptfIdField,
            DateField startDateField, DateField endDateField, int signatureId) {
        super();
        this.lotField = lotField;
        this.ptfIdField = ptfIdField;
        this.startDateField = startDateField;
        this.endDateField = endDateField;
        this.signatureId = signatureId;
    }


    /**
     * Only the lot value picks the branch; the portfolio id value is never read here, only its
     * field is passed on.
     */
    @Override
    public SequencePreProcessor create(final ManagedObject treatmentMo,
            final ServicesRepository servicesRepository, final Db db,
            final TaskFunctorRepository provider,
            final TaskFunctorFactoryRepository taskFunctorFactoryRepository,
            final MessageCollector messageCollector) {

        Integer portfLotId = treatmentMo.get(lotField);
        Date beginDate = treatmentMo.get(startDateField);
        Date endDate = treatmentMo.get(endDateField);

        // Null or DEFAULT_ID both mean no specific lot, e.g. a treatment built with isLot false
        // has a null lot and lands in the else branch.
        if (portfLotId != null && !PortfolioLotType.DEFAULT_ID.equals(portfLotId)) {

            // The lambda captures the lot id and both dates now, and applies them when the
            // resolver is later called with a service and user id.
            PortfolioLotResolverStrategy resolverStrategy = (service, userId) -> service
                    .resolveForPeriod(portfLotId, beginDate, endDate, userId);

            return PortfolioLotPreProcessor.create(lotField, ptfIdField, signatureId,
                    resolverStrategy, servicesRepository, db);
        } else {
            // Only the portfolio field and db are forwarded; the dates and signature id are not
            // used on this path.
            return AllPortfolioPreProcessor.createWithoutAggregated(ptfIdField, db);
        }

    }

}
