/*
 * Folds a composite's child-portfolio memberships into merged periods and queues them as rows for
 * the composition and composition-details tables. Memberships are fed in through merge(). An open
 * period is extended when the new dates intersect it and all settings match; otherwise it is
 * queued and a new period starts. Because merge() sets the portfolio ID before it queues the old
 * period, completePrevious() must be called whenever isSamePtf() reports a new portfolio. Call it
 * once more at the end to queue the last period. deletePreviousAndApplyNews() then deletes the
 * composite's existing rows, writes both batches and commits.
 */
package com.brabetor.gips.memberships;

import com.brabetor.core.mo.accessors.UpdatableGenericAccessor;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.update.BatchCreator;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.metamodel.portfolio.PortfolioHierarchyCompositionDetailsType;
import com.brabetor.metamodel.portfolio.PortfolioHierarchyCompositionType;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

class CompositionMerger {

    private final Db db;
    private final Integer compositeId;
    /**
     * This set comes from the constructor's caller, and the composite ID is added to it each time
     * a row is queued.
     */
    private final Set<Integer> updatedCompositePtfIds;

    private Integer currentPortfolioId = null;
    private Date currentBeginDate = null;
    private Date currentEndDate = null;
    private Integer currentAUMId = null;
    private Integer currentSourceId = null;
    private Boolean currentIsConsistent = null;
    private final Set<Integer> currentShareIds = new HashSet<>();

    /**
     * The accessors are mutable value holders that the batch creators read on each create(), so
     * insert() must set them before creating a row.
     */
    private final UpdatableGenericAccessor<Integer> ptfIdAccessor;
    private final UpdatableGenericAccessor<Date> beginDateAccessor;
    private final UpdatableGenericAccessor<Date> endDateAccessor;
    private final UpdatableGenericAccessor<Integer> aumTypeIdAccessor;
    private final UpdatableGenericAccessor<Integer> sourceIdAccessor;
    private final UpdatableGenericAccessor<Boolean> isConsistentAccessor;
    private final BatchCreator batchCreator;

    private final BatchCreator detailBatchCreator;
    private final UpdatableGenericAccessor<Integer> shareIdAccessor;

    CompositionMerger(Db db, Integer compositeId, Set<Integer> updatedCompositePtfIds) {
        this.db = db;
        this.compositeId = compositeId;
		this.updatedCompositePtfIds = updatedCompositePtfIds;

        ptfIdAccessor = new UpdatableGenericAccessor<>();
        beginDateAccessor = new UpdatableGenericAccessor<>();
        endDateAccessor = new UpdatableGenericAccessor<>();
        aumTypeIdAccessor = new UpdatableGenericAccessor<>();
        sourceIdAccessor = new UpdatableGenericAccessor<>();
        isConsistentAccessor = new UpdatableGenericAccessor<>();
        shareIdAccessor = new UpdatableGenericAccessor<>();

        // Each composition row always takes compositeId as its parent; the other columns come from
        // the accessors.
        batchCreator = db.getCreateBuilder(PortfolioHierarchyCompositionType.INSTANCE)
                .insertWithAccessor(PortfolioHierarchyCompositionType.CHILD_PTF_ID, ptfIdAccessor)
                .insertWithAccessor(PortfolioHierarchyCompositionType.BEGIN_DATE, beginDateAccessor)
                .insertWithAccessor(PortfolioHierarchyCompositionType.END_DATE, endDateAccessor)
                .insert(PortfolioHierarchyCompositionType.PARENT_PTF_ID, compositeId)
                .insertWithAccessor(PortfolioHierarchyCompositionType.SOURCE_HOLDING_ID, sourceIdAccessor)
                .insertWithAccessor(PortfolioHierarchyCompositionType.AUM_CALCULATION_TYPE_ID, aumTypeIdAccessor)
                .insertWithAccessor(PortfolioHierarchyCompositionType.IS_CONSISTENT, isConsistentAccessor)
                .getBatchCreator();

        // This reuses ptfIdAccessor and beginDateAccessor, so each detail row gets the child and
        // begin date of the composition row just queued.
        detailBatchCreator = db.getCreateBuilder(PortfolioHierarchyCompositionDetailsType.INSTANCE)
                .insertWithAccessor(PortfolioHierarchyCompositionDetailsType.CHILD_PTF_ID, ptfIdAccessor)
                .insertWithAccessor(PortfolioHierarchyCompositionDetailsType.BEGIN_DATE, beginDateAccessor)
                .insert(PortfolioHierarchyCompositionDetailsType.PARENT_PTF_ID, compositeId)
                .insertWithAccessor(PortfolioHierarchyCompositionDetailsType.SHARE_ID, shareIdAccessor)
                .getBatchCreator();
    }

    public boolean isSamePtf(Integer ptfId) {
        return Utils.equals(ptfId, currentPortfolioId);
    }

    /**
     * A period is open only while currentBeginDate is non-null, and only an open period is queued.
     * currentIsConsistent is not cleared here; reinit overwrites it.
     */
    public void completePrevious() {
        if (currentBeginDate != null)
            insert();
        currentBeginDate = null;
        currentEndDate = null;
        currentPortfolioId = null;
        currentAUMId = null;
        currentSourceId = null;
        currentShareIds.clear();
    }

    public void merge(Integer ptfId, Date beginDate, Date endDate, Integer aumTypeId, Integer sourceId, Set<Integer> shares, Boolean isConsistent) {
        currentPortfolioId = ptfId;
        // With no open period, the membership simply starts one.
        if (currentBeginDate == null) {
            reinit(beginDate, endDate, aumTypeId, sourceId, shares, isConsistent);
        } else {
            // For example, with days 1–10 open and days 5–20 arriving with equal settings, the
            // period becomes 1–20. Days 15–20, or a differing share set, queue 1–10 and start
            // 15–20.
            if (intersect(currentBeginDate, currentEndDate, beginDate, endDate) && sameSettings(aumTypeId, sourceId, shares, isConsistent)) {
                mergeWithCurrent(beginDate, endDate);
            } else {
                insert();
                reinit(beginDate, endDate, aumTypeId, sourceId, shares, isConsistent);
            }
        }
    }

    /**
     * The shares are compared as sets, so order and duplicates don't matter. isConsistent is
     * compared through equals on the stored value, which assumes an open period.
     */
    private boolean sameSettings(Integer aumTypeId, Integer sourceId, Set<Integer> shares, Boolean isConsistent) {
        return IntegerUtils.equals(aumTypeId, currentAUMId)
                && IntegerUtils.equals(sourceId, currentSourceId)
                && currentIsConsistent.equals(isConsistent)
                && currentShareIds.equals(shares);
    }

    private void reinit(Date beginDate, Date endDate, Integer aumTypeId, Integer sourceId, Set<Integer> shares, Boolean consistent) {
        currentBeginDate = beginDate;
        currentEndDate = endDate;
        currentAUMId = aumTypeId;
        currentSourceId = sourceId;
        currentIsConsistent = consistent;
        currentShareIds.clear();
        // The shares are copied, so later changes to the caller's set don't alter the open period.
        currentShareIds.addAll(shares);
    }

    private void mergeWithCurrent(Date beginDate, Date endDate) {
        currentBeginDate = DateUtils.minDate(currentBeginDate, beginDate);
        // A null end date means the period is open-ended, and it stays open. For example, a null
        // current end merged with a day-20 end stays null.
        if (endDate != null && currentEndDate != null) {
            currentEndDate = DateUtils.maxDate(currentEndDate, endDate);
        } else {
            currentEndDate = null;
        }
    }

    private void insert() {
        ptfIdAccessor.setValue(currentPortfolioId);
        beginDateAccessor.setValue(currentBeginDate);
        endDateAccessor.setValue(currentEndDate);
        aumTypeIdAccessor.setValue(currentAUMId);
        sourceIdAccessor.setValue(currentSourceId);
        isConsistentAccessor.setValue(currentIsConsistent);
		// This runs for every queued row, so the set records each composite that produced at least
		// one period.
		updatedCompositePtfIds.add(compositeId);
        batchCreator.create();

        // Each non-null share yields one detail row, so a set holding only null yields none.
        for (Integer currentShareId : currentShareIds) {
            if (currentShareId != null) {
                // there is an empty membership -> no need to insert a nullable share
                shareIdAccessor.setValue(currentShareId);
                detailBatchCreator.create();
            }
        }
    }

    private boolean intersect(Date beginDate1, Date endDate1, Date beginDate2, Date endDate2) {
        return DateUtils.intersect(beginDate1, endDate1, beginDate2, endDate2);
    }

    public void deletePreviousAndApplyNews() {
        // Both tables are cleared for this parent before the batches are applied, so the queued
        // rows replace the composite's whole composition. Everything is committed together at the
        // end.
        db.getDeleteBuilder(PortfolioHierarchyCompositionType.INSTANCE, Constraints.equal(PortfolioHierarchyCompositionType.PARENT_PTF_ID, compositeId)).getDeleter().delete();
        db.getDeleteBuilder(PortfolioHierarchyCompositionDetailsType.INSTANCE, Constraints.equal(PortfolioHierarchyCompositionDetailsType.PARENT_PTF_ID, compositeId)).getDeleter().delete();
        batchCreator.applyAll();
        batchCreator.close();

        detailBatchCreator.applyAll();
        detailBatchCreator.close();

        db.commit();
    }
}
