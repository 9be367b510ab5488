/*
 * Combines a mutable list of child filters with logical AND. reset is forwarded to every child,
 * and accept and isAcceptable stop at the first child that rejects. The children's typology
 * details filters are chained with addAnd. Children are added through the list returned by
 * getFilters, which is the only way to fill it.
 */
package com.brabetor.functionaltools.classification.filter;

import com.brabetor.functionaltools.classification.SegmentedInfo;
import com.brabetor.functionaltools.classification.filter.accessors.FilteredAccessor;
import com.brabetor.functionaltools.classification.filter.details.DetailsFilter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MemoryAndFilter implements Filter {

	private final List<Filter> filters = new ArrayList<>();

	public List<Filter> getFilters() {
		return filters;
	}

	@Override
	public void reset(final FilteredAccessor filteredAccessor) {
		for (final Filter filter : this.filters) {
			filter.reset(filteredAccessor);
		}
	}

	@Override
	public DetailsFilter getDetailsFilterByTypology() {
		// Stays null when no child offers a details filter; with children A, null, B the result is
		// A.addAnd(B).
		DetailsFilter filterByTypology = null;
		for (final Filter filter : this.filters) {
			final DetailsFilter current = filter.getDetailsFilterByTypology();
			if (current != null) {
				if (filterByTypology == null) {
					filterByTypology = current;
				} else {
					filterByTypology = filterByTypology.addAnd(current);
				}
			}
		}
		return filterByTypology;

	}

	@Override
	public boolean accept(final Date date, final SegmentedInfo segmentedInfo, final Integer entityId) {
		for (final Filter filter : this.filters) {
			if (!filter.accept(date, segmentedInfo, entityId)) {
				return false;
			}
		}
		// An empty list accepts everything.
		return true;
	}

	@Override
	public boolean isAcceptable(final Date date) {
		for (final Filter filter : this.filters) {
			if (!filter.isAcceptable(date)) {
				return false;
			}
		}
		return true;
	}
}
