/*
 * Records the portfolio of every portfolio life period operation during the load. On close, it
 * asks DeleteTotalReturnResultsService to delete inconsistent results once per distinct portfolio,
 * using the closing Db. The operations themselves are never altered.
 */
package com.brabetor.di.rules.modification;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.sql.Db;
import com.brabetor.di.engine.load.plans.MoOperation;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.externalperf.services.DeleteTotalReturnResultsService;
import com.brabetor.metamodel.portfolio.PortfolioLifePeriodType;

import java.util.HashSet;
import java.util.Set;

public class DeleteTotalReturnResultsModificationRuleFunctor implements ModificationMoOperationRule.ModificationRuleFunctor {

    /**
     * Distinct portfolio ids; several life periods of one portfolio collapse to one entry.
     */
    private final Set<Integer> portfolioIds = new HashSet<>();
    private final DeleteTotalReturnResultsService deleteTotalReturnResultsService;

    public DeleteTotalReturnResultsModificationRuleFunctor(ServicesRepository servicesRepository) {
        // The service is looked up once at construction and reused for every portfolio in close.
        this.deleteTotalReturnResultsService = servicesRepository.get(DeleteTotalReturnResultsService.class);
    }

    @Override
    public ModificationMoOperationRule.LoadOperationProvider processMoOperation(MoOperation moOperation, RulesManager.RulesContext rulesContext) {
        if (moOperation.getObjectType().equals(PortfolioLifePeriodType.INSTANCE)) {
            ManagedObject portfolioLifePeriodMo = moOperation.get();
            this.portfolioIds.add(portfolioLifePeriodMo.get(PortfolioLifePeriodType.PORTFOLIO_ID));
        }
        return ModificationMoOperationRule.LoadOperationProvider.NULL;
    }

    @Override
    public void close(FollowupHandler followupHandler, Db db) {
        // Runs over the ids gathered so far, so calling close before the last operation would miss
        // later portfolios.
        for(Integer portfolioId : portfolioIds) {
            this.deleteTotalReturnResultsService.deleteInconsistentResults(portfolioId, db);
        }
    }

}
