/*
 * Writes consolidated compositions to the database in batches: each composition becomes one
 * composition row plus one detail row per share id. Both batch creators are built once over a
 * shared set of accessors, and the parent, child and begin-date accessors feed both tables, so a
 * detail row always repeats the keys of the composition written just before it. Callers make any
 * number of addComposition calls and then call complete exactly once. SQL failures are not thrown;
 * they are collected into a flag that complete returns.
 */
package com.brabetor.portfolio.composition;

import com.brabetor.core.mo.accessors.UpdatableGenericAccessor;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.update.BatchCount;
import com.brabetor.core.sql.update.BatchCreator;
import com.brabetor.metamodel.portfolio.PortfolioCompositionDetailsType;
import com.brabetor.metamodel.portfolio.PortfolioCompositionType;

import java.util.Date;

class CompositionBatchCreator {
    /**
     * Flush threshold, counted separately for each of the two tables.
     */
    private static final int LINES_TO_CREATE_COUNT = 50;
    private int compositionCreateCount = 0;
    private int compositionDetailsCreateCount = 0;
    /**
     * These accessors are the bound parameters of both inserts; their current values at each
     * create() call make up one row.
     */
    private final UpdatableGenericAccessor<Integer> parentAggregatedPortfolioIdAccessor = new UpdatableGenericAccessor<>();
    private final UpdatableGenericAccessor<Integer> childPtfIdAccessorAccessor = new UpdatableGenericAccessor<>();
    private final UpdatableGenericAccessor<Date> includedBeginDateAccessor = new UpdatableGenericAccessor<>();
    /**
     * Receives the composition's exclusive end date, which is stored as END_DATE unchanged.
     */
    private final UpdatableGenericAccessor<Date> includedEndDateAccessor = new UpdatableGenericAccessor<>();
    private final UpdatableGenericAccessor<Integer> disclosureInAccessor = new UpdatableGenericAccessor<>();
    private final UpdatableGenericAccessor<Integer> disclosureOutAccessor = new UpdatableGenericAccessor<>();
    private final UpdatableGenericAccessor<Boolean> isLockedtAccessor = new UpdatableGenericAccessor<>();
    private final UpdatableGenericAccessor<Integer> aumCalculationTypeAccessor = new UpdatableGenericAccessor<>();
    private final UpdatableGenericAccessor<Integer> sourceHoldingAccessor = new UpdatableGenericAccessor<>();
    private final UpdatableGenericAccessor<Integer> shareAccessor = new UpdatableGenericAccessor<>();
    private final BatchCreator compositionBatchCreator;
    private final BatchCreator compositionDetailsBatchCreator;
    /**
     * Sticky error flag: it is only ever ORed, so one failed flush keeps it true for the rest of
     * this creator's life.
     */
    private boolean errorBatchSql = false;

    /**
     * Declares the column-to-accessor bindings; no row is written until addComposition calls
     * create().
     */
    CompositionBatchCreator(Db db) {
        compositionBatchCreator = db.getCreateBuilder(PortfolioCompositionType.INSTANCE)
            .insertWithAccessor(PortfolioCompositionType.PARENT_PTF_ID, parentAggregatedPortfolioIdAccessor)
            .insertWithAccessor(PortfolioCompositionType.CHILD_PTF_ID, childPtfIdAccessorAccessor)
            .insertWithAccessor(PortfolioCompositionType.BEGIN_DATE, includedBeginDateAccessor)
            .insertWithAccessor(PortfolioCompositionType.END_DATE, includedEndDateAccessor)
            .insertWithAccessor(PortfolioCompositionType.DISCLOSURE_IN, disclosureInAccessor)
            .insertWithAccessor(PortfolioCompositionType.DISCLOSURE_OUT, disclosureOutAccessor)
            .insertWithAccessor(PortfolioCompositionType.IS_LOCKED, isLockedtAccessor)
            .insertWithAccessor(PortfolioCompositionType.AUM_CALCULATION_TYPE_ID, aumCalculationTypeAccessor)
            .insertWithAccessor(PortfolioCompositionType.SOURCE_HOLDING_ID, sourceHoldingAccessor)
            .getBatchCreator();

        compositionDetailsBatchCreator = db.getCreateBuilder(PortfolioCompositionDetailsType.INSTANCE)
            .insertWithAccessor(PortfolioCompositionDetailsType.PARENT_PTF_ID, parentAggregatedPortfolioIdAccessor)
            .insertWithAccessor(PortfolioCompositionDetailsType.CHILD_PTF_ID, childPtfIdAccessorAccessor)
            .insertWithAccessor(PortfolioCompositionDetailsType.BEGIN_DATE, includedBeginDateAccessor)
            .insertWithAccessor(PortfolioCompositionDetailsType.SHARE_ID, shareAccessor)
            .getBatchCreator();
    }

    /**
     * Loads every accessor before create() so the queued row holds this composition's values. The
     * shared parent, child and begin-date values stay loaded through the share loop below, so the
     * detail rows reuse them.
     */
    void addComposition(Integer parentAggregatedPortfolioId, Composition composition) {
        parentAggregatedPortfolioIdAccessor.setValue(parentAggregatedPortfolioId);
        childPtfIdAccessorAccessor.setValue(composition.getChildPortfolioId());
        includedBeginDateAccessor.setValue(composition.getIncludedBeginDate());
        includedEndDateAccessor.setValue(composition.getExcludedEndDate());
        disclosureInAccessor.setValue(composition.getDisclosureIn());
        disclosureOutAccessor.setValue(composition.getDisclosureOut());
        isLockedtAccessor.setValue(composition.getIsLocked());
        aumCalculationTypeAccessor.setValue(composition.getAumCalculationTypeId());
        sourceHoldingAccessor.setValue(composition.getSourceHoldingId());
        compositionBatchCreator.create();
        compositionCreateCount++;
        // Example: for 120 compositions, batches are applied after the 50th and 100th rows, and
        // the last 20 wait for complete().
        if (compositionCreateCount == LINES_TO_CREATE_COUNT) {
            BatchCount batchCount = compositionBatchCreator.applyAll();
            // A failed batch is recorded rather than thrown, so later rows are still queued and
            // applied.
            errorBatchSql = errorBatchSql || batchCount.getException() != null;
            compositionCreateCount = 0;
        }
        // One detail row per share id; an empty share set writes no detail rows. This counter is
        // independent of the composition counter, so the two tables flush at different moments.
        for (Integer compositionShareId : composition.getCompositionShareIds()) {
            shareAccessor.setValue(compositionShareId);
            compositionDetailsBatchCreator.create();
            compositionDetailsCreateCount++;
            if (compositionDetailsCreateCount == LINES_TO_CREATE_COUNT) {
                BatchCount batchCount = compositionDetailsBatchCreator.applyAll();
                errorBatchSql = errorBatchSql || batchCount.getException() != null;
                compositionDetailsCreateCount = 0;
            }
        }
    }

    /**
     * Applies whatever stayed below the threshold, composition rows before detail rows, and closes
     * both creators. Returns true if any flush in this creator's life reported an exception, false
     * otherwise.
     */
    boolean complete() {
        BatchCount batchCount = compositionBatchCreator.applyAll();
        errorBatchSql = errorBatchSql || batchCount.getException() != null;
        compositionBatchCreator.close();
        batchCount = compositionDetailsBatchCreator.applyAll();
        errorBatchSql = errorBatchSql || batchCount.getException() != null;
        compositionDetailsBatchCreator.close();
        return errorBatchSql;
    }
}
