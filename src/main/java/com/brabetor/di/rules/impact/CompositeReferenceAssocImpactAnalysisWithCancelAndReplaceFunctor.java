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
import com.brabetor.metamodel.gips.GipsReferenceAssocType;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Rule for analyzing impact of benchmark on Composite when on cancel and replace mode
 */
public class CompositeReferenceAssocImpactAnalysisWithCancelAndReplaceFunctor
        implements ModificationMoOperationRule.ModificationRuleFunctor {

    /**
     * Cancel and replace rule status
     */
    private final CancelAndReplaceRuleStatus cancelAndReplaceRuleStatus;

    /**
     * Old benchmark assoc mos to be compared with their new version
     */
    private final Map<KeyPair<Integer, Integer>, MoList> oldReferenceAssocMos = new HashMap<>();

    public CompositeReferenceAssocImpactAnalysisWithCancelAndReplaceFunctor(
            CancelAndReplaceRuleStatus cancelAndReplaceRuleStatus
    ) {
        this.cancelAndReplaceRuleStatus = cancelAndReplaceRuleStatus;
    }

    @Override
    public ModificationMoOperationRule.LoadOperationProvider processMoOperation(
            MoOperation moOperation,
            RulesManager.RulesContext rulesContext
    ) {
        // Only reference assoc operations in cancel and replace mode are tracked.
        if (
                cancelAndReplaceRuleStatus.isActivated() &&
                        moOperation.getObjectType().equals(GipsReferenceAssocType.INSTANCE)
        ) {
            ManagedObject referenceAssocMo = moOperation.get();
            Integer compositeId = referenceAssocMo.get(GipsReferenceAssocType.COMPOSITE_ID);
            Integer referenceId = referenceAssocMo.get(GipsReferenceAssocType.REFERENCE_ID);
            // we filter on COMPOSITE_ID and REFERENCE_ID only, not on BENCH_ID nor begin date
            oldReferenceAssocMos.computeIfAbsent(
                    new KeyPair<>(compositeId, referenceId),
                    key -> retrieveReferenceAssocMos(key, rulesContext.getDb())
            );
        }
        // The load is never altered by this rule.
        return ModificationMoOperationRule.LoadOperationProvider.NULL;
    }

    @Override
    public void close(FollowupHandler followupHandler, Db db) {
        // generate impacts
        ImpactAnalysisEntityBatchCreator batchCreator = new ImpactAnalysisEntityBatchCreator(db);
        try {
        // Each recorded pair is compared with what the database holds once all operations are
        // done.
        for (Map.Entry<KeyPair<Integer, Integer>, MoList> entry : oldReferenceAssocMos.entrySet()) {
            KeyPair<Integer, Integer> keyPair = entry.getKey();
            generateImpact(keyPair, entry.getValue(), retrieveReferenceAssocMos(keyPair, db), batchCreator);
        }
        batchCreator.applyAll();
        } finally {
            batchCreator.close();
        }
    }

    /**
     * Retrieve the benchmarks assoc for a key pair
     *
     * @param keyPair the key pair
     * @param db      the db
     * @return the benchmark assoc mos
     */
    private MoList retrieveReferenceAssocMos(KeyPair<Integer, Integer> keyPair, Db db) {
        // Sorted by begin date so that the old and new lists line up by position.
        return db
                .getQueryBuilder(
                        GipsReferenceAssocType.INSTANCE,
                        Constraints.and(
                                Constraints.equal(GipsReferenceAssocType.COMPOSITE_ID, keyPair.getFirst()),
                                Constraints.equal(GipsReferenceAssocType.REFERENCE_ID, keyPair.getSecond())
                        )
                )
                .selectAll()
                .orderBy(GipsReferenceAssocType.BEGIN_DATE)
                .getQuery()
                .executeAsMoList();
    }

    /**
     * Generate the impact for a key pair. So the two list are sorted by dates, we have to verify every mo of the old list with
     * the mo of the new list. If the dates or benchmarks do not match, we generate the impact and stop.
     * If one list is longer than the other, we generate the impact at the begin date of its first unmatched mo.
     * If the two lists are fully parsed in all dates and benchmarks match, we do not generate any impact
     * @param keyPair             the key pair
     * @param oldReferenceAssocMos    the old benchmark assoc
     * @param newReferenceAssocMos    the new benchmark assoc
     * @param batchCreator        the impact analysis batch creator
     */
    private void generateImpact(
            KeyPair<Integer, Integer> keyPair, MoList oldReferenceAssocMos, MoList newReferenceAssocMos,
            ImpactAnalysisEntityBatchCreator batchCreator
    ) {
        // Compares pairwise up to the shorter list and stops at the first mismatching pair with a
        // single impact.
        int minSize = Math.min(oldReferenceAssocMos.size(), newReferenceAssocMos.size());
        int i;
        for (i = 0; i < minSize; i++) {
            ManagedObject oldReferenceAssocMo = oldReferenceAssocMos.get(i);
            ManagedObject newReferenceAssocMo = newReferenceAssocMos.get(i);
            if (addImpactForInconsistentDatesOrBenchmark(keyPair, oldReferenceAssocMo, newReferenceAssocMo, batchCreator)) {
                return;
            }
        }

        // i is minSize here, pointing at the first row only the longer list has. Example: old has
        // 3 rows, new has 1 matching the first, so the impact starts at the begin date of the
        // second old row.
        if (oldReferenceAssocMos.size() < newReferenceAssocMos.size()) {
            addImpact(keyPair, newReferenceAssocMos.get(i).get(GipsReferenceAssocType.BEGIN_DATE), batchCreator);
        } else if (newReferenceAssocMos.size() < oldReferenceAssocMos.size()) {
            addImpact(keyPair, oldReferenceAssocMos.get(i).get(GipsReferenceAssocType.BEGIN_DATE), batchCreator);
        }
    }

    /**
     * Verify that starting date and benchmarks are always the same for the two "compared" mos. If not the minimal date will be used
     * to create the impact
     *
     * @param keyPair                the key pair
     * @param oldReferenceAssocMo    the current mo
     * @param newReferenceAssocMo    the new mo
     * @param batchCreator           the impact analysis batch creator
     * @return true if an impact was generated
     */
    private boolean addImpactForInconsistentDatesOrBenchmark(
            KeyPair<Integer, Integer> keyPair, ManagedObject oldReferenceAssocMo, ManagedObject newReferenceAssocMo,
            ImpactAnalysisEntityBatchCreator batchCreator
    ) {
        Date oldDate = oldReferenceAssocMo.get(GipsReferenceAssocType.BEGIN_DATE);
        Date newDate = newReferenceAssocMo.get(GipsReferenceAssocType.BEGIN_DATE);
        Integer oldBenchmarkId = oldReferenceAssocMo.get(GipsReferenceAssocType.BENCH_ID);
        Integer newBenchmarkID = newReferenceAssocMo.get(GipsReferenceAssocType.BENCH_ID);
        // The pair is unchanged only when the date and the benchmark both match; a changed
        // benchmark with the same date still gives an impact.
        if (DateUtils.equals(oldDate, newDate) && !IntegerUtils.notEquals(oldBenchmarkId, newBenchmarkID)) {
            // no impact if date and benchmark is the same in old mo and new mo
            return false;
        }
        // add impact at the earliest of the two dates
        Date minDate = DateUtils.minDate(oldDate, newDate);
        addImpact(keyPair, minDate, batchCreator);
        return true;
    }

    /**
     * Create a composite reference assoc impact from a keyPair and a minBeginDate
     *
     * @param keyPair      the key pair
     * @param minDate      the min date
     * @param batchCreator the impact analysis batch creator
     */
    private void addImpact(KeyPair<Integer, Integer> keyPair, Date minDate, ImpactAnalysisEntityBatchCreator batchCreator) {
        Integer compositeId = keyPair.getFirst();
        Integer referenceId = keyPair.getSecond();
        // Month-end alignment matches the non cancel and replace reference rule, so both modes
        // raise impacts at the same dates.
        batchCreator.create(
                60,
                compositeId,
                74,
                referenceId,
                6,
                DateUtils.getNextEndMonth(minDate)
        );
    }

}
