/*
 * For each loaded fee assoc row, finds the composite that owns the row's share and the composite
 * return settings whose parsed fee category equals the row's fee category, then queues one impact
 * per matching setting. Rows are skipped when the impact analysis mode is WITHOUT_IMPACT_ANALYSIS
 * or cancel-and-replace is activated. The batch creator is opened lazily on the first qualifying
 * row and shared across run calls until commit, when the on-commit functor applies it, closes it
 * and clears the field.
 */
package com.brabetor.di.rules.impact;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.formats.ParametersProvider;
import com.brabetor.di.metamodel.format.TImpactAnalysisModeType;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.di.rules.check.utils.CancelAndReplaceRuleStatus;
import com.brabetor.di.rules.load.LoadFunctor;
import com.brabetor.metamodel.fee.FeeAssocType;

import java.util.Date;
import java.util.List;

/**
 * Rule for analyzing impact of fee assoc on Composite
 */
public class CompositeFeeAssocImpactAnalysisFunctor
        extends AbstractCompositeFeeAssocImpactAnalysisFunctor
        implements LoadFunctor.LoadFunctorWithPreviousMo {

    /**
     * Cancel and replace rule status
     */
    private final CancelAndReplaceRuleStatus cancelAndReplaceRuleStatus;
    /**
     * The impact analysis batch
     */
    private ImpactAnalysisEntityBatchCreator batchCreator;

    public CompositeFeeAssocImpactAnalysisFunctor(
            CancelAndReplaceRuleStatus cancelAndReplaceRuleStatus
    ) {
        this.cancelAndReplaceRuleStatus = cancelAndReplaceRuleStatus;
    }

    @Override
    public void run(ManagedObject newMo, ManagedObject previousMo, RulesManager.RulesContext rulesContext) {
        Db db = rulesContext.getDb();
        ParametersProvider parametersProvider = rulesContext.getParametersProvider();

        if (
                IntegerUtils.equals(
                        TImpactAnalysisModeType.WITHOUT_IMPACT_ANALYSIS,
                        parametersProvider.getImpactAnalysisMode()
                ) || cancelAndReplaceRuleStatus.isActivated()) {
            return;
        }

        // Created on the first qualifying row only; later rows reuse it until the commit functor
        // sets it back to null.
        if (batchCreator == null) {
            batchCreator = new ImpactAnalysisEntityBatchCreator(db);
        }

        Integer shareId = newMo.get(FeeAssocType.PORTF_SHARE_ID);
        Integer compositeId = getCompositeId(shareId, db);
        Date beginDate = newMo.get(FeeAssocType.BEGIN_DATE);
        // With a previous version, the old and new begin dates are combined through
        // getMinBeginDate, so the impact date can also cover the period the old row started from.
        if (previousMo != null) {
            beginDate = DateUtils.getMinBeginDate(previousMo.get(FeeAssocType.BEGIN_DATE), beginDate);
        }

        Integer feeCategoryId = newMo.get(FeeAssocType.FEE_CATEGORY_ID);
        // An empty list, when no setting of this composite carries the row's fee category, queues
        // no impact.
        List<Integer> settingIds = retrieveImpactedCompositeReturnSettings(feeCategoryId, compositeId, db);
        // one impact on the composite per impacted return setting
        for (Integer settingId : settingIds) {
            // Queues one entry per setting; nothing is written until applyAll runs at commit.
            batchCreator.create(
                    60,
                    compositeId,
                    105,
                    settingId,
                    6,
                    beginDate
            );
        }
    }

    @Override
    public RulesManager.OnCommitFunctor getOnCommitFunctor() {
        return (FollowupHandler ignored) -> {
            if (batchCreator != null) {
                // The finally block closes and clears the batch even if applyAll throws, so a
                // failed commit leaves no stale batch behind for the next run.
                try {
                    batchCreator.applyAll();
                } finally {
                    batchCreator.close();
                    batchCreator = null;
                }
            }
        };
    }

}
