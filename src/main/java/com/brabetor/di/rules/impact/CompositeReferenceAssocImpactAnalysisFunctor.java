/*
 * For each loaded reference assoc row, queues one impact for the row's composite and reference,
 * unless the impact analysis mode is WITHOUT_IMPACT_ANALYSIS or cancel-and-replace is activated.
 * It uses the batch creator field inherited from the base class, whose on-commit functor applies,
 * closes and clears it.
 */
package com.brabetor.di.rules.impact;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.di.formats.ParametersProvider;
import com.brabetor.di.metamodel.format.TImpactAnalysisModeType;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.di.rules.check.utils.CancelAndReplaceRuleStatus;
import com.brabetor.metamodel.gips.GipsReferenceAssocType;

import java.util.Date;

/**
 * Rule for analyzing impact of reference assoc on Composite
 */
public class CompositeReferenceAssocImpactAnalysisFunctor extends AbstractImpactAnalysisFunctor {

    /**
     * Cancel and replace rule status
     */
    private final CancelAndReplaceRuleStatus cancelAndReplaceRuleStatus;

    public CompositeReferenceAssocImpactAnalysisFunctor(CancelAndReplaceRuleStatus cancelAndReplaceRuleStatus) {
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

        // Opened on the first qualifying row and reused across rows; the inherited commit functor
        // resets it to null.
        if (batchCreator == null) {
            batchCreator = new ImpactAnalysisEntityBatchCreator(db);
        }

        // Both ids are read straight from the row, so no lookup query is needed.
        Integer compositeId = newMo.get(GipsReferenceAssocType.COMPOSITE_ID);
        Integer referenceId = newMo.get(GipsReferenceAssocType.REFERENCE_ID);
        Date beginDate = newMo.get(GipsReferenceAssocType.BEGIN_DATE);
        // When a previous version exists, its begin date is combined with the new one through
        // getMinBeginDate.
        if (previousMo != null) {
            beginDate = DateUtils.getMinBeginDate(previousMo.get(GipsReferenceAssocType.BEGIN_DATE), beginDate);
        }
        // The combined begin date is moved through getNextEndMonth before it is queued.
        batchCreator.create(
                60,
                compositeId,
                74,
                referenceId,
                6,
                DateUtils.getNextEndMonth(beginDate)
        );
    }

}
