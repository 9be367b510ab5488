/*
 * Combines a mutable list of child filters with logical OR. reset reaches every child, and accept
 * and isAcceptable return true at the first child that accepts. The children's typology details
 * filters are chained with addOr. Children are added through the list returned by getFilters.
 */
package com.brabetor.functionaltools.classification.filter;

import com.brabetor.functionaltools.classification.SegmentedInfo;
import com.brabetor.functionaltools.classification.filter.accessors.FilteredAccessor;
import com.brabetor.functionaltools.classification.filter.details.DetailsFilter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MemoryOrFilter implements Filter {
	private final List<Filter> filters = new ArrayList<>();

	@Override
	public void reset(final FilteredAccessor filteredAccessor) {
		for (final Filter filter : this.filters) {
			filter.reset(filteredAccessor);
		}
	}

	@Override
	public DetailsFilter getDetailsFilterByTypology() {
		// Children returning null are skipped, so with A, null, B the result is A.addOr(B), and
		// null if no child offers one.
		DetailsFilter filterByTypology = null;
		for (final Filter filter : this.filters) {
			final DetailsFilter current = filter.getDetailsFilterByTypology();
			if (current != null) {
				if (filterByTypology == null) {
					filterByTypology = current;
				} else {
					filterByTypology = filterByTypology.addOr(current);
				}
			}
		}
		return filterByTypology;

	}

	@Override
	public boolean accept(final Date date, final SegmentedInfo segmentedInfo, final Integer entityId) {
		for (final Filter filter : this.filters) {
			if (filter.accept(date, segmentedInfo, entityId)) {
				return true;
			}
		}
		// An empty list rejects everything, the reverse of the AND filter.
		return false;
	}

	@Override
	public boolean isAcceptable(final Date date) {
		for (final Filter filter : this.filters) {
			if (filter.isAcceptable(date)) {
				return true;
			}
		}
		return false;
	}

	public List<Filter> getFilters() {
		return this.filters;
	}
}
