package com.brabetor.client.access;

import com.brabetor.metamodel.param.PortfolioLotType;

/**
 * Restricts views to a favourite portfolio group.
 */
public interface FavoritesFiltering {
	default public boolean isFilteringUsed() {
		// Filtering counts as active whenever the chosen group differs from the default id.
		return getPtfGroupUsedAsFilter() != PortfolioLotType.DEFAULT_ID;
	}

	void useFilteringOnPtfGroup(int ptfGroupUsedSyntheticalId);
	int getPtfGroupUsedAsFilter();

	/**
	 * @return true if the user has given his consent
	 */
	boolean doesUserAcceptToCloseAllWindows(boolean closeAllFramesOnChange);
}
