package com.brabetor.di.rules.impact;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.KeyPair;
import com.brabetor.di.engine.load.plans.MoOperation;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.di.rules.check.utils.CancelAndReplaceRuleStatus;
import com.brabetor.di.rules.modification.ModificationMoOperationRule;
import com.brabetor.metamodel.fee.FeeAssocType;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rule for analyzing impact of fee assoc on Composite when on cancel and replace mode
 */
public class CompositeFeeAssocImpactAnalysisWithCancelAndReplaceFunctor
        extends AbstractCompositeFeeAssocImpactAnalysisFunctor
        implements ModificationMoOperationRule.ModificationRuleFunctor {

    /**
     * Cancel and replace rule status
     */
    private final CancelAndReplaceRuleStatus cancelAndReplaceRuleStatus;

    /**
     * Old fee assoc mos to be compared with their new version
     */
    private final Map<KeyPair<Integer, Integer>, MoList> oldFeeAssocMos = new HashMap<>();

    public CompositeFeeAssocImpactAnalysisWithCancelAndReplaceFunctor(
            CancelAndReplaceRuleStatus cancelAndReplaceRuleStatus
    ) {
        this.cancelAndReplaceRuleStatus = cancelAndReplaceRuleStatus;
    }

    @Override
    public ModificationMoOperationRule.LoadOperationProvider processMoOperation(
            MoOperation moOperation, RulesManager.RulesContext rulesContext
    ) {
        // Only fee assoc operations in cancel and replace mode are tracked; other operations pass
        // through untouched.
        if (cancelAndReplaceRuleStatus.isActivated() && moOperation.getObjectType().equals(FeeAssocType.INSTANCE)) {
            ManagedObject feeAssocMo = moOperation.get();
            Integer shareId = feeAssocMo.get(FeeAssocType.PORTF_SHARE_ID);
            Integer feeCategoryId = feeAssocMo.get(FeeAssocType.FEE_CATEGORY_ID);
            // we filter on PORTF_SHARE_ID and FEE_CATEGORY_ID only, not on fee nor begin date

            oldFeeAssocMos.computeIfAbsent(
                    new KeyPair<>(shareId, feeCategoryId),
                    key -> retrieveFeeAssocMos(key, rulesContext.getDb())
            );
        }

        // This rule never changes the load; it only records state.
        return ModificationMoOperationRule.LoadOperationProvider.NULL;
    }

    /**
     * Runs after all operations: the stored old lists are compared with the state now in the
     * database.
     */
    @Override
    public void close(FollowupHandler followupHandler, Db db) {
        // generate impacts
        ImpactAnalysisEntityBatchCreator batchCreator = new ImpactAnalysisEntityBatchCreator(db);
        try {
        for (Map.Entry<KeyPair<Integer, Integer>, MoList> entry : oldFeeAssocMos.entrySet()) {
            KeyPair<Integer, Integer> keyPair = entry.getKey();
            generateImpact(keyPair, entry.getValue(), retrieveFeeAssocMos(keyPair, db), batchCreator, db);
        }
        batchCreator.applyAll();
        } finally {
            batchCreator.close();
        }
    }

    /**
     * Retrieve the fee assoc for a key pair
     *
     * @param keyPair the key pair
     * @param db      the db
     * @return the fee assoc mos
     */
    private MoList retrieveFeeAssocMos(KeyPair<Integer, Integer> keyPair, Db db) {
        // Ordering by begin date lets the old and new lists be compared position by position.
        return db
                .getQueryBuilder(
                        FeeAssocType.INSTANCE,
                        Constraints.and(
                                Constraints.equal(FeeAssocType.PORTF_SHARE_ID, keyPair.getFirst()),
                                Constraints.equal(FeeAssocType.FEE_CATEGORY_ID, keyPair.getSecond())
                        )
                )
                .selectAll()
                .orderBy(FeeAssocType.BEGIN_DATE)
                .getQuery()
                .executeAsMoList();
    }

    /**
     * Generate the impact for a key pair. So the two list are sorted by dates, we have to verify every mo of the old list with
     * the mo of the new list. If the dates or fees do not match, we generate the impact and stop.
     * If one list is longer than the other, we generate the impact at the begin date of its first unmatched mo.
     * If the two lists are fully parsed in all dates and fees match, we do not generate any impact
     *
     * @param keyPair           the key pair
     * @param oldFeeAssocMos    the old fee assoc
     * @param newFeeAssocMos    the new fee assoc
     * @param batchCreator      the impact analysis batch creator
     * @param db                the db
     */
    private void generateImpact(
            KeyPair<Integer, Integer> keyPair, MoList oldFeeAssocMos, MoList newFeeAssocMos,
            ImpactAnalysisEntityBatchCreator batchCreator, Db db
    ) {
        // Rows are matched pairwise up to the shorter list; the first mismatch stops the
        // comparison with one impact.
        int minSize = Math.min(oldFeeAssocMos.size(), newFeeAssocMos.size());
        int i;
        for (i = 0; i < minSize; i++) {
            ManagedObject oldFeeAssocMo = oldFeeAssocMos.get(i);
            ManagedObject newFeeAssocMo = newFeeAssocMos.get(i);
            if (addImpactForInconsistentDatesOrFees(keyPair, oldFeeAssocMo, newFeeAssocMo, batchCreator, db)) {
                return;
            }
        }

        // After the loop i equals minSize, so this is the first row present only in the longer
        // list. Example: old has 2 rows, new has 3, both first rows match, so the impact starts at
        // the begin date of the third new row.
        if (oldFeeAssocMos.size() < newFeeAssocMos.size()) {
            addImpact(keyPair, newFeeAssocMos.get(i).get(FeeAssocType.BEGIN_DATE), batchCreator, db);
        } else if (newFeeAssocMos.size() < oldFeeAssocMos.size()) {
            addImpact(keyPair, oldFeeAssocMos.get(i).get(FeeAssocType.BEGIN_DATE), batchCreator, db);
        }
    }

    /**
     * Verify that starting date and fees are always the same for the two "compared" mos. If not the minimal date will be used
     * to create the impact
     *
     * @param keyPair        the key pair
     * @param oldFeeAssocMo  the current mo
     * @param newFeeAssocMo  the new mo
     * @param batchCreator   the impact analysis batch creator
     * @param db             the db
     * @return true if an impact was generated
     */
    private boolean addImpactForInconsistentDatesOrFees(
            KeyPair<Integer, Integer> keyPair, ManagedObject oldFeeAssocMo, ManagedObject newFeeAssocMo,
            ImpactAnalysisEntityBatchCreator batchCreator, Db db
    ) {
        Date oldDate = oldFeeAssocMo.get(FeeAssocType.BEGIN_DATE);
        Date newDate = newFeeAssocMo.get(FeeAssocType.BEGIN_DATE);
        Integer oldFeeId = oldFeeAssocMo.get(FeeAssocType.FEE_ID);
        Integer newFeeID = newFeeAssocMo.get(FeeAssocType.FEE_ID);
        // Written with notEquals negated; the pair counts as unchanged only when both the date and
        // the fee match.
        if (DateUtils.equals(oldDate, newDate) && !IntegerUtils.notEquals(oldFeeId, newFeeID)) {
            // no impact if date and fee is the same in old mo and new mo
            return false;
        }
        // add impact at the earliest of the two dates
        Date minDate = DateUtils.minDate(oldDate, newDate);
        addImpact(keyPair, minDate, batchCreator, db);
        return true;
    }

    /**
     * Create a composite fee assoc impact from a keyPair and a minBeginDate
     *
     * @param keyPair      the key pair
     * @param minDate      the min date
     * @param batchCreator the impact analysis batch creator
     * @param db           the db
     */
    private void addImpact(
            KeyPair<Integer, Integer> keyPair, Date minDate, ImpactAnalysisEntityBatchCreator batchCreator, Db db
    ) {
        // The composite is resolved from the share for each impact, so several impacts on one key
        // repeat this query.
        Integer compositeId = getCompositeId(keyPair.getFirst(), db);
        List<Integer> settings = retrieveImpactedCompositeReturnSettings(keyPair.getSecond(), compositeId, db);
        for (Integer settingId : settings) {
            batchCreator.create(
                    60,
                    compositeId,
                    105,
                    settingId,
                    6,
                    minDate
            );
        }
    }

}
