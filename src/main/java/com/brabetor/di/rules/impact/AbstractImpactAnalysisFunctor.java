package com.brabetor.di.rules.impact;

import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.di.rules.load.LoadFunctor;

/**
 * Base object for impact analysis function, functor scope is the whole batch
 */
abstract class AbstractImpactAnalysisFunctor implements LoadFunctor.LoadFunctorWithPreviousMo {

    /**
     * Current impact analysis entity batch creator
     */
    ImpactAnalysisEntityBatchCreator batchCreator;

    @Override
    public RulesManager.OnCommitFunctor getOnCommitFunctor() {
        // The batch is flushed and dropped at commit, so the next batch starts with a fresh
        // creator built lazily by run.
        return (FollowupHandler ignored) -> {
            if (batchCreator != null) {
                try {
                    batchCreator.applyAll();
                } finally {
                    // Closing after applyAll releases the creator; nulling it keeps a second commit
                    // from applying it again.
                    batchCreator.close();
                    batchCreator = null;
                }
            }
        };
    }

}
