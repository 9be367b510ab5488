/*
 * Declares the paging contract for results. Navigation calls take the restitution provider state,
 * listeners are told of changes, and callers can query page bounds, columns per page, current page
 * and whether the first or last page is shown.
 */
package com.brabetor.client.totalreturn.externalperf.results;

import com.brabetor.gui.restitution.SummaryRestitutionStateProvider;

/**
 * Generic pagination service (previous, next, first, last..)
 *
 */
interface PaginationState {

	void previous(SummaryRestitutionStateProvider.State providerState);

	void next(SummaryRestitutionStateProvider.State providerState);

	void first(SummaryRestitutionStateProvider.State providerState);

	void last(SummaryRestitutionStateProvider.State providerState);

	void addChangeListener(TransposedPaginationChangeListener listener);

	int getMinPageIndex();

	int getMaxPageIndex();

	int getNumberOfColumnsPerPage();

	int getCurrentPageNumber();

	int getNumberOfPage();

	void setCount(int count);

	void reset();

	boolean isFirstPage();

	boolean isLastPage();
}
