/*
 * Validates a pending add, edit or delete of composition rows for one composite. Its line checkers
 * run in registration order, and the first error is kept. Each run method returns this so the
 * caller can chain getErrorMessage. A composite outside a LOM firm gets no checkers and reports
 * null; with checkers registered, each run call replaces the previous call's message.
 */
package com.brabetor.attrib.client.panels.portfolio.compositions.panel.checks;

import com.brabetor.attrib.client.panels.portfolio.compositions.panel.PtfCompositionPanelUtils;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * This class checks that, while adding, editing or deleting LOM compositions, inconsistencies are not created.
 *
 */
public class LOMCompositionLineChecker {

	private final List<LineChecker> checkers = new ArrayList<>();
	private String message;

	public static LOMCompositionLineChecker init(final Integer compositeId, final ReadOnlyMoSet moSet) {
		return new LOMCompositionLineChecker(compositeId, moSet);
	}

	private LOMCompositionLineChecker(final Integer compositeId, final ReadOnlyMoSet moSet) {
		// Only LOM-firm composites get these three checkers, and their order decides which error
		// wins.
		if(PtfCompositionPanelUtils.isCompositeInLomFirm(compositeId, moSet)) {
			checkers.add(ZperfPortfolioOverlapLineChecker.init(compositeId, moSet));
			checkers.add(ZperfPortfolioNonConsecutiveLineChecker.init(compositeId, moSet));
			checkers.add(LomMembershipEndDateLineChecker.init(compositeId, moSet));
		}
	}

	/**
	 * All portfolios in portfolioIds are checked against the same begin and end date.
	 */
	public LOMCompositionLineChecker runForAdd(final Set<Integer> portfolioIds, final Date beginDate, final Date endDate) {
		for(final LineChecker checker : checkers) {
			// The loop stops at the first non-null message, so later checkers do not run for this
			// change.
			message = checker.runForAdd(portfolioIds, beginDate, endDate).getErrorMessage();
			if(message != null) {
				break;
			}
		}
		return this;
	}

	public LOMCompositionLineChecker runForEdit(final ManagedObject portfolioCompoMo, final Date beginDate, final Date endDate) {
		for(final LineChecker checker : checkers) {
			message = checker.runForEdit(portfolioCompoMo, beginDate, endDate).getErrorMessage();
			if(message != null) {
				break;
			}
		}
		return this;
	}

	/**
	 * Receives the whole batch of rows to delete, so a checker can judge the deletion as a set
	 * rather than row by row.
	 */
	public LOMCompositionLineChecker runForDelete(final MoList compositionToBeDeletedMos) {
		for(final LineChecker checker : checkers) {
			message = checker.runForDelete(compositionToBeDeletedMos).getErrorMessage();
			if(message != null) {
				break;
			}
		}
		return this;
	}

	public String getErrorMessage() {
		return message;
	}

}
