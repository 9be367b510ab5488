/*
 * Runs, in a fixed order, the whole-composite consistency checks for a composite of a LOM firm and
 * keeps the first error message. Outside a LOM firm no checkers are registered, so run leaves the
 * message null.
 */
package com.brabetor.attrib.client.panels.portfolio.compositions.panel.checks;

import com.brabetor.attrib.client.panels.portfolio.compositions.panel.PtfCompositionPanelUtils;
import com.brabetor.core.mo.MoSet;

import java.util.ArrayList;
import java.util.List;

/**
 * This class runs the global checks of a composite in a LOM firm and keeps the first error message found.
 *
 */
public class LOMCompositionGlobalChecker {

	private final List<GlobalChecker>  checkers = new ArrayList<>();
	private String message;

	public static LOMCompositionGlobalChecker init(final Integer compositeId, final MoSet moSet) {
		return new LOMCompositionGlobalChecker(compositeId, moSet);
	}

	private LOMCompositionGlobalChecker(final Integer compositeId, final MoSet moSet) {
		// The order of registration here sets which checker's error takes priority.
		if(PtfCompositionPanelUtils.isCompositeInLomFirm(compositeId, moSet)) {
			checkers.add(LOMConsecutiveConstituentGlobalChecker.init(compositeId, moSet));
			checkers.add(LOMLastEndDateGlobalChecker.init(compositeId, moSet));
			checkers.add(ZperfPortfolioFirstConstituentGlobalChecker.init(compositeId, moSet));
		}
	}

	public LOMCompositionGlobalChecker run() {
		for(final GlobalChecker checker : checkers) {
			// Each pass overwrites message, so a null value after the loop means every checker
			// passed.
			message = checker.run().getErrorMessage();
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
