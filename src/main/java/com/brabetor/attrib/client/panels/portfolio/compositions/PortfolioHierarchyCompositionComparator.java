/*
 * Orders managed objects by the supplied comparator first and, only when it reports a tie, by
 * their BEGIN_DATE through DateUtils.compare, so equal primary keys sort by date.
 */
package com.brabetor.attrib.client.panels.portfolio.compositions;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.util.DateUtils;
import com.brabetor.metamodel.portfolio.PortfolioHierarchyCompositionType;

import java.util.Comparator;
import java.util.Date;

class PortfolioHierarchyCompositionComparator implements Comparator<ManagedObject> {

	private final Comparator<ManagedObject> ptfComparator;
	
	PortfolioHierarchyCompositionComparator(Comparator<ManagedObject> ptfComparator) {
		this.ptfComparator = ptfComparator;
	}
	
	@Override
	public int compare(ManagedObject mo1, ManagedObject mo2) {
		int comparison = this.ptfComparator.compare(mo1, mo2);
		
		if (comparison != 0) {
			return comparison;
		}
		
		// Reached only on a tie; how a missing begin date orders is left to DateUtils.compare.
		return DateUtils.compare(mo1.get(PortfolioHierarchyCompositionType.BEGIN_DATE), mo2.get(PortfolioHierarchyCompositionType.BEGIN_DATE));
	}

}
