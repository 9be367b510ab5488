/*
 * Orders portfolio composition objects by a supplied comparator, and uses their begin dates only
 * to break ties.
 */
package com.brabetor.client.composites.gips.compositebuilder;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.util.DateUtils;
import com.brabetor.metamodel.portfolio.PortfolioCompositionType;

import java.util.Comparator;
import java.util.Date;

class PortfolioCompositionComparator implements Comparator<ManagedObject> {

	private final Comparator<ManagedObject> ptfComparator;

	PortfolioCompositionComparator(Comparator<ManagedObject> ptfComparator) {
		this.ptfComparator = ptfComparator;
	}

	@Override
	public int compare(ManagedObject mo1, ManagedObject mo2) {
		// The supplied comparator decides the order whenever it returns a nonzero value.
		int comparison = ptfComparator.compare(mo1, mo2);
		if (comparison != 0) {
			return comparison;
		}
		return DateUtils.compare(mo1.get(PortfolioCompositionType.BEGIN_DATE),
				mo2.get(PortfolioCompositionType.BEGIN_DATE));
	}
}
