/*
 * Applies one end date to every selected composition in the main set. Because the end date is not
 * part of a composition's key, process is a plain update per line with no recreation. isValid
 * accepts a null end date, checks the day after a non-null one against the locking context, then
 * validates each line with its stored begin date and runs the LOM checker. Like its begin-date
 * counterpart, it stops at the first failure and keeps its message.
 */
package com.brabetor.attrib.client.panels.portfolio.compositions.functor;

import com.brabetor.attrib.client.panels.portfolio.compositions.DataLockingContext;
import com.brabetor.attrib.client.panels.portfolio.compositions.panel.checks.LOMCompositionLineChecker;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.util.DateUtils;
import com.brabetor.metamodel.portfolio.PortfolioHierarchyCompositionType;

import java.util.Collections;
import java.util.Date;
import java.util.List;

public class ApplyEndDateFunctor extends AbstractDateFunctor implements ApplyDateFunctor {

	private List<ManagedObject> selectedPtfCompoMos = Collections.emptyList();
	
	public ApplyEndDateFunctor(DataLockingContext dataLockingContext, MoSet mainMoSet) {
		super(dataLockingContext, mainMoSet);
	}
	
	@Override
	public boolean check(boolean isCompositeInLomFirm, Date beginDate, Date endDate) {
		// Returns false for every argument; validation goes through isValid.
		return false;
	}
	
	@Override
	public boolean isBeginDate() {
		return false;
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
	public void process(final Date endDate) {
		for (ManagedObject selectedPtfCompoMo : selectedPtfCompoMos) {
			// The given date is written as is, null included.
			mainMoSet.update(selectedPtfCompoMo.getKey(), PortfolioHierarchyCompositionType.END_DATE, endDate);
		}
	}

	@Override
	public boolean isValid(final Date endDate) {
		resetMessage();
		// A null end date skips the lock check; otherwise e.g. an end date of 30 June checks 1
		// July.
		if (endDate != null && dataLockingContext.isLockedDate(DateUtils.addDays(endDate, 1))) {
			setDataLockedMessage();
			return false;
		}
		for (final ManagedObject selectedPtfCompoMo : selectedPtfCompoMos) {
			final Date beginDate = selectedPtfCompoMo.get(PortfolioHierarchyCompositionType.BEGIN_DATE);
			final Integer compositeId = selectedPtfCompoMo.get(PortfolioHierarchyCompositionType.PARENT_PTF_ID);
			// The inherited check runs in end-date mode (false); the first failing line ends
			// validation.
			if (isValid(selectedPtfCompoMo, beginDate, endDate, false)) {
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
	
}
