/*
 * Keeps the end dates of backfill settings contiguous for one target share and source holding when
 * a new setting is loaded. For each loaded setting, run looks up the nearest earlier and later
 * settings that have the same share and source. It queues an update that ends the earlier setting
 * at the new start date. It queues a second update that ends the new setting where the next one
 * starts, or else at a fallback date. One lazily built batch updater and its shared operands carry
 * the queued updates until the commit hook applies them, then closes and drops the updater.
 */
package com.brabetor.di.rules.modification;

import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.accessors.UpdatableGenericAccessor;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.Query;
import com.brabetor.core.sql.select.ValueOperand;
import com.brabetor.core.sql.update.BatchUpdater;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.di.rules.load.LoadFunctor;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.ShareBackfillSettingType;
import com.brabetor.metamodel.portfolio.ShareSourceHoldingType;

import java.util.Date;

public class BackfillSettingEndDateUpdateRuleFunctor implements LoadFunctor.SimpleLoadFunctor {

    /**
     * Built on the first run and reused by every later run until commit; the commit hook nulls it,
     * so the next run builds a fresh one against that run's Db.
     */
    private BatchUpdater batchUpdater;
    /**
     * These operands are bound into the updater's where clause only once. Each update() targets
     * the row matching whatever values they hold at that moment, so they must be set before each
     * call.
     */
    private final ValueOperand beginDateOperand = new ValueOperand(ShareBackfillSettingType.START_DATE);
    private final ValueOperand targetShareIdOperand = new ValueOperand(ShareBackfillSettingType.TARGET_SHARE_ID);
    private final ValueOperand targetSourceIdOperand = new ValueOperand(ShareBackfillSettingType.TARGET_SOURCE_HOLDING_ID);
    /**
     * Supplies the END_DATE value written by each queued update.
     */
    private final UpdatableGenericAccessor<Date> endDateAccessor = new UpdatableGenericAccessor<>();

    @Override
    public void run(ManagedObject newBackfillSettingMo, RulesManager.RulesContext rulesContext) {
        Db db = rulesContext.getDb();
        Date beginDate = newBackfillSettingMo.get(ShareBackfillSettingType.START_DATE);
        Integer targetShareId = newBackfillSettingMo.get(ShareBackfillSettingType.TARGET_SHARE_ID);
        Integer targetSourceId = newBackfillSettingMo.get(ShareBackfillSettingType.TARGET_SOURCE_HOLDING_ID);

        initBatchUpdater(db);
        // Share and source stay the same for both updates in this run; only the start date operand
        // changes between them.
        targetShareIdOperand.setValue(targetShareId);
        targetSourceIdOperand.setValue(targetSourceId);

        // Selects the latest setting whose start is strictly before the new one: descending order
        // plus getFirstOrNull, which gives null when none exists.
        ManagedObject previousSetting = db.getQueryBuilder(ShareBackfillSettingType.INSTANCE,
                Constraints.and(
                    Constraints.equal(ShareBackfillSettingType.TARGET_SHARE_ID, targetShareId),
                    Constraints.equal(ShareBackfillSettingType.TARGET_SOURCE_HOLDING_ID, targetSourceId),
                    Constraints.strictlyLesserThan(ShareBackfillSettingType.START_DATE, beginDate)))
                .orderByDesc(ShareBackfillSettingType.START_DATE)
                .select(ShareBackfillSettingType.START_DATE)
                .select(ShareBackfillSettingType.END_DATE)
                .getQuery()
                .executeAsMoList()
                .getFirstOrNull();
        // Example with S1 < S2 < S3: settings exist starting at S1 and S3 and the new one starts
        // at S2. Here the S1 setting gets end date S2; below, the new setting gets end date S3.
        if (previousSetting != null) {
            beginDateOperand.setValue(previousSetting.get(ShareBackfillSettingType.START_DATE));
            endDateAccessor.setValue(beginDate);
            batchUpdater.update();
        }

        // Selects the earliest setting whose start is strictly after the new one. Because both
        // queries are strict, an existing setting with the same start date counts as neither
        // previous nor next.
        ManagedObject nextSetting = db.getQueryBuilder(ShareBackfillSettingType.INSTANCE,
                Constraints.and(
                    Constraints.equal(ShareBackfillSettingType.TARGET_SHARE_ID, targetShareId),
                    Constraints.equal(ShareBackfillSettingType.TARGET_SOURCE_HOLDING_ID, targetSourceId),
                    Constraints.strictlyGreaterThan(ShareBackfillSettingType.START_DATE, beginDate)))
                .orderBy(ShareBackfillSettingType.START_DATE)
                .select(ShareBackfillSettingType.START_DATE)
                .select(ShareBackfillSettingType.END_DATE)
                .getQuery()
                .executeAsMoList()
                .getFirstOrNull();
        // The end date falls back in order: next setting's start, then the main source holding's
        // start, then the share class's initial NAV date.
        Date nextSettingStartDate;
        if (nextSetting != null) {
            nextSettingStartDate = nextSetting.get(ShareBackfillSettingType.START_DATE);
        } else {
            ManagedObject targetSourceHoldingMo = ShareSourceHoldingType.getMainSourceHoldingMo(targetSourceId, targetShareId, db);
            if (targetSourceHoldingMo != null) {
                nextSettingStartDate = targetSourceHoldingMo.get(ShareSourceHoldingType.START_DATE);
            } else {
                // Looks the share class up by its key and expects exactly one row.
                ManagedObject targetShareMo = db.getQueryBuilder(PortfolioShareClassType.INSTANCE,
                        Constraints.getConstraintFromKey(KeyBuilder.createSingle(PortfolioShareClassType.INSTANCE, targetShareId)))
                        .select(PortfolioShareClassType.PSH_INITIAL_NAV_DATE)
                        .getQuery()
                        .executeAsUniqueMo(Query.MessageFunctor.DEFAULT);
                nextSettingStartDate = targetShareMo.get(PortfolioShareClassType.PSH_INITIAL_NAV_DATE);
            }
        }
        // The start date operand still holds the previous setting's start, so it is reset to
        // target the new setting's own row.
        beginDateOperand.setValue(beginDate);
        endDateAccessor.setValue(nextSettingStartDate);
        batchUpdater.update();
    }

    /**
     * The guard makes repeated runs share one updater, so their queued updates build up until
     * commit.
     */
    private void initBatchUpdater(Db db) {
        if (batchUpdater != null) {
            return;
        }
        batchUpdater = db.getUpdateBuilder(ShareBackfillSettingType.INSTANCE,
                Constraints.and(
                    Constraints.equal(beginDateOperand),
                    Constraints.equal(targetShareIdOperand),
                    Constraints.equal(targetSourceIdOperand)))
                .updateWithAccessor(ShareBackfillSettingType.END_DATE, endDateAccessor)
                .getBatchUpdater();
    }

    @Override
    public RulesManager.OnCommitFunctor getOnCommitFunctor() {
        // Applies every queued end-date update. The finally block closes and clears the updater
        // even if applyAll throws. The null check skips commits in which run never executed.
        return followupHandler -> {
            if (batchUpdater != null) {
                try {
                    batchUpdater.applyAll();
                } finally {
                    batchUpdater.close();
                    batchUpdater = null;
                }
            }
        };
    }

}
