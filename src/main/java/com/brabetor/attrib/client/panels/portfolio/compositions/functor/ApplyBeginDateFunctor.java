/*
 * Applies one new begin date to a batch of selected portfolio-hierarchy composition objects held
 * in the shared main MoSet. A composition's key is built from parent portfolio, child portfolio
 * and begin date, so a changed begin date is applied by deleting the composition and its detail
 * rows and recreating them under keys built with the new date. The end date, source holding and
 * AUM calculation type are carried over, and the old and new states are first handed to the change
 * tracker. isValid checks the date, data locking and each selected line, and leaves an error
 * message on the first failure. The selection comes from setSelectedPtfCompoMos and starts empty.
 */
package com.brabetor.attrib.client.panels.portfolio.compositions.functor;

import com.brabetor.attrib.client.panels.portfolio.compositions.DataLockingContext;
import com.brabetor.attrib.client.panels.portfolio.compositions.panel.checks.LOMCompositionLineChecker;
import com.brabetor.attrib.client.panels.portfolio.compositions.panel.impact.PortfolioCompoHierarchyChangeTracker;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.util.DateUtils;
import com.brabetor.metamodel.portfolio.PortfolioCompositionDetails;
import com.brabetor.metamodel.portfolio.PortfolioHierarchyCompositionDetailsType;
import com.brabetor.metamodel.portfolio.PortfolioHierarchyCompositionType;

import java.util.Collections;
import java.util.Date;
import java.util.List;

public class ApplyBeginDateFunctor extends AbstractDateFunctor implements ApplyDateFunctor {

	/**
	 * Starts empty, so process does nothing and isValid only checks the date itself until a
	 * selection is set; the setter keeps the caller's list reference.
	 */
	private List<ManagedObject> selectedPtfCompoMos = Collections.emptyList();
	/**
	 * Receives, for each recreated composition, the old object, its share ids and the new key.
	 */
	private final PortfolioCompoHierarchyChangeTracker changeTracker;
	
	public ApplyBeginDateFunctor(DataLockingContext dataLockingContext, MoSet mainMoSet, PortfolioCompoHierarchyChangeTracker changeTracker) {
		super(dataLockingContext, mainMoSet);
		this.changeTracker = changeTracker;
	}
	
	@Override
	public boolean check(boolean isCompositeInLomFirm, Date beginDate, Date endDate) {
		// Returns false for every argument; validation for this functor goes through isValid
		// instead.
		return false;
	}
	
	@Override
	public boolean isBeginDate() {
		return true;
	}

	@Override
	public void setSelectedPtfCompoMos(final List<ManagedObject> selectedPtfCompoMos) {
		this.selectedPtfCompoMos = selectedPtfCompoMos;
	}

	@Override
	public List<ManagedObject> getSelectedPtfCompoMos() {
		return selectedPtfCompoMos;
	}
	
	@Override
	public void process(final Date beginDate) {
		// For each selection the key starts as the current one and is replaced by the recreated
		// key only when a non-null begin date differs from the stored one; the end date is then
		// written to whichever key is live. A null begin date leaves the composition in place.
		for (ManagedObject selectedPtfCompoMo : selectedPtfCompoMos) {
			Key ptfCompoMoKey = selectedPtfCompoMo.getKey();
			// Read before any recreation so the same end date is written back to the surviving
			// key.
			Date oldEndDate = selectedPtfCompoMo.get(PortfolioHierarchyCompositionType.END_DATE);
			if (beginDate != null) {
				Date oldBeginDate = selectedPtfCompoMo.get(PortfolioHierarchyCompositionType.BEGIN_DATE);
				// Equal dates skip the delete-and-recreate, keeping the original key.
				if (!DateUtils.equals(beginDate, oldBeginDate)) {
					ptfCompoMoKey = deleteAndCreatePtfCompoMoWithNewBeginDate(selectedPtfCompoMo, beginDate);
				}
			}
			mainMoSet.update(ptfCompoMoKey, PortfolioHierarchyCompositionType.END_DATE, oldEndDate);
		}
	}

	@Override
	public boolean isValid(final Date beginDate) {
		// Clears any earlier message so a passing run does not report a stale error.
		resetMessage();
		if (beginDate == null) {
			setMissingBeginDateMessage();
			return false;
		}
		// The locking context is asked about the day after the chosen date, e.g. a begin date of
		// 31 March checks 1 April.
		if (dataLockingContext.isLockedDate(DateUtils.addDays(beginDate, 1))) {
			setDataLockedMessage();
			return false;
		}
		for (final ManagedObject selectedPtfCompoMo : selectedPtfCompoMos) {
			final Date endDate = selectedPtfCompoMo.get(PortfolioHierarchyCompositionType.END_DATE);
			final Integer compositeId = selectedPtfCompoMo.get(PortfolioHierarchyCompositionType.PARENT_PTF_ID);
			// The inherited check runs in begin-date mode (true), pairing the new begin date with
			// the line's stored end date; the loop stops at the first line that fails.
			if (isValid(selectedPtfCompoMo, beginDate, endDate, true)) {
				// The LOM checker works against the main set with the line's parent portfolio as
				// composite id; any non-null message rejects the whole batch.
				final String message = LOMCompositionLineChecker
						.init(compositeId, mainMoSet)
						.runForEdit(selectedPtfCompoMo, beginDate, endDate)
						.getErrorMessage();
				if (message != null) {
					setErrorMessage(message);
					return false;
				}
			} else {
				return false;
			}
		}
		return true;
		
	}
	
	/**
	 * Copies the non-key fields, builds the new key from parent, child and new begin date, reports
	 * the change, recreates every detail row under the new begin date with its share id, then
	 * swaps the composition itself and returns the new key.
	 */
	private Key deleteAndCreatePtfCompoMoWithNewBeginDate(ManagedObject selectedCompositionMo, final Date newBeginDate) {
		final Date oldEndDate = selectedCompositionMo.get(PortfolioHierarchyCompositionType.END_DATE);
		final Integer oldSourceHoldingId = selectedCompositionMo.get(PortfolioHierarchyCompositionType.SOURCE_HOLDING_ID);
		final Integer oldAumCalculationTypeId = selectedCompositionMo.get(PortfolioHierarchyCompositionType.AUM_CALCULATION_TYPE_ID);
		
		final MoList selectedCompositionDetailsMos = PortfolioCompositionDetails.Utils.getCompositionDetailsMos(selectedCompositionMo, mainMoSet);
		
		final Key newPtfCompoKey = KeyBuilder.init(PortfolioHierarchyCompositionType.INSTANCE)
				.set(PortfolioHierarchyCompositionType.PARENT_PTF_ID, selectedCompositionMo.<Integer>get(PortfolioHierarchyCompositionType.PARENT_PTF_ID))
				.set(PortfolioHierarchyCompositionType.CHILD_PTF_ID, selectedCompositionMo.<Integer>get(PortfolioHierarchyCompositionType.CHILD_PTF_ID))
				.set(PortfolioHierarchyCompositionType.BEGIN_DATE, newBeginDate).getKey();
		
		// Called while the old composition and its details are still in the set, with the distinct
		// share ids of those details.
		changeTracker.addChange(selectedCompositionMo, selectedCompositionDetailsMos.getUniqueValues(PortfolioHierarchyCompositionDetailsType.SHARE_ID), newPtfCompoKey);
		
		for (final ManagedObject compositionDetailsMo : selectedCompositionDetailsMos) {
			final Integer shareId = compositionDetailsMo.get(PortfolioHierarchyCompositionDetailsType.SHARE_ID);
			// Each old detail row is deleted before its replacement is created; create receives
			// only the key.
			mainMoSet.delete(compositionDetailsMo.getKey());
			final Key newPtfCompoDetailsKey = KeyBuilder.init(PortfolioHierarchyCompositionDetailsType.INSTANCE)
					.set(PortfolioHierarchyCompositionDetailsType.PARENT_PTF_ID, selectedCompositionMo.<Integer>get(PortfolioHierarchyCompositionType.PARENT_PTF_ID))
					.set(PortfolioHierarchyCompositionDetailsType.CHILD_PTF_ID, selectedCompositionMo.<Integer>get(PortfolioHierarchyCompositionType.CHILD_PTF_ID))
					.set(PortfolioHierarchyCompositionDetailsType.BEGIN_DATE, newBeginDate)
					.set(PortfolioHierarchyCompositionDetailsType.SHARE_ID, shareId).getKey();
			mainMoSet.create(newPtfCompoDetailsKey);
		}
		// The old composition goes only after all its detail rows have been moved.
		mainMoSet.delete(selectedCompositionMo.getKey());

		mainMoSet.create(newPtfCompoKey);
		// Values are copied after create because create is given only the key.
		mainMoSet.update(newPtfCompoKey, PortfolioHierarchyCompositionType.END_DATE, oldEndDate);
		mainMoSet.update(newPtfCompoKey, PortfolioHierarchyCompositionType.SOURCE_HOLDING_ID, oldSourceHoldingId);
		mainMoSet.update(newPtfCompoKey, PortfolioHierarchyCompositionType.AUM_CALCULATION_TYPE_ID, oldAumCalculationTypeId);
		return newPtfCompoKey;
	}
	
}
