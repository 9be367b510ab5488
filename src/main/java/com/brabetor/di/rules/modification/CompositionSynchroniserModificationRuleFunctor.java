/*
 * Gathers the parent portfolio ids of every portfolio hierarchy composition operation seen during
 * the load, then synchronises each distinct parent once when the rule is closed.
 * processMoOperation only records ids and never changes the operation, so all database work
 * happens in close, which has to come after the last operation for every parent to be covered.
 */
package com.brabetor.di.rules.modification;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.di.engine.load.plans.MoOperation;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.metamodel.portfolio.PortfolioHierarchyCompositionType;
import com.brabetor.portfolio.composition.PortfolioCompositionSynchroniser;

import java.util.HashSet;
import java.util.Set;

public class CompositionSynchroniserModificationRuleFunctor implements ModificationMoOperationRule.ModificationRuleFunctor {

    /**
     * Distinct parent ids; because it is a HashSet, a parent touched by many rows is synchronised
     * only once.
     */
    private final Set<Integer> portfolioIds = new HashSet<>();

    public CompositionSynchroniserModificationRuleFunctor() {

    }

    @Override
    public ModificationMoOperationRule.LoadOperationProvider processMoOperation(MoOperation moOperation, RulesManager.RulesContext rulesContext) {
        if(PortfolioHierarchyCompositionType.INSTANCE.equals(moOperation.get().getObjectType())) {
            process(moOperation.get());
        }
        return ModificationMoOperationRule.LoadOperationProvider.NULL;
    }

    @Override
    public void close(FollowupHandler followupHandler, Db db) {
        apply(db);
    }

    private void process(ManagedObject mo) {
        Integer parentCompositionId = mo.get(PortfolioHierarchyCompositionType.PARENT_PTF_ID);
        portfolioIds.add(parentCompositionId);
    }

    private void apply(Db db) {
        // A single synchroniser serves every id in the set.
        PortfolioCompositionSynchroniser synchroniser = new PortfolioCompositionSynchroniser(db);
        for(Integer portfolioId : portfolioIds) {
            synchroniser.synchronise(portfolioId);
        }
    }
}
