/*
 * Orders the sibling nodes of a composition tree in place: unnamed nodes first, then named nodes
 * by name, with begin date breaking ties. No state is kept between sorts.
 */
package com.brabetor.attrib.client.panels.portfolio.compositions;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.metamodel.portfolio.PortfolioCompoNodeType;

import java.util.Arrays;
import java.util.Date;

public class PtfCompoTreeTableSorter implements HierarchyManagerBuilder.Sorter {

	/**
	 * No-op because the sorter caches nothing between calls.
	 */
	@Override
	public void clearCache() {
		// Nothing to do
	}

	@Override
	public void sort(final HierarchyManager.Node parent, final HierarchyManager.Node[] nodes) {
		// Sorts the caller's array in place; Arrays.sort on objects is stable, so nodes that
		// compare equal keep their incoming order.
		Arrays.sort(nodes, (node1, node2) -> {
				final ManagedObject mo1 = node1.getMo();
				final ManagedObject mo2 = node2.getMo();
				final String name1 = mo1.get(PortfolioCompoNodeType.NAME);
				final String name2 = mo2.get(PortfolioCompoNodeType.NAME);
				// Nodes with an empty name come before named siblings and are ordered among
				// themselves by begin date.
				if (StringUtils.isEmptyString(name1) != StringUtils.isEmptyString(name2)) {
					return StringUtils.isEmptyString(name1) ? -1 : 1;
				}
				if (!StringUtils.isEmptyString(name1) && !StringUtils.isEmptyString(name2) && !StringUtils.equals(name1, name2)) {
					// String.compareTo is case-sensitive, so "Zeta" sorts before "alpha".
					return name1.compareTo(name2);
				}
				// Reached when both names are empty or both are equal.
				final Date beginDate1 = mo1.get(PortfolioCompoNodeType.BEGIN_DATE);
				final Date beginDate2 = mo2.get(PortfolioCompoNodeType.BEGIN_DATE);
				return DateUtils.compare(beginDate1, beginDate2);
		});
	}

}
