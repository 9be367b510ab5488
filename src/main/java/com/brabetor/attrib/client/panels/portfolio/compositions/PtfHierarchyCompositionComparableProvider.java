/*
 * Supplies sort keys for portfolio hierarchy compositions. Each object is wrapped in a
 * MoComparable whose comparator orders by the child portfolio's text, from the constructor's
 * description handler's stringifier for CHILD_PTF_ID over the given set, then by begin date
 * through PortfolioHierarchyCompositionComparator.
 */
package com.brabetor.attrib.client.panels.portfolio.compositions;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.comparators.MoStringifierComparator;
import com.brabetor.core.mo.utils.MoComparable;
import com.brabetor.core.mo.utils.MoComparableProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.metamodel.portfolio.PortfolioHierarchyCompositionType;

import java.util.Comparator;

public class PtfHierarchyCompositionComparableProvider implements MoComparableProvider {

	private final MoDescriptionHandler descriptionHandler;

	public PtfHierarchyCompositionComparableProvider(MoDescriptionHandler descriptionHandler) {
		this.descriptionHandler = descriptionHandler;
	}

	@Override
	public Comparable get(ManagedObject ptfCompoMo, ReadOnlyMoSet moSet, MoDescriptionHandler handler) {
		// The handler argument is not used, since the comparator comes from the stored handler,
		// and a new comparator is built on every call.
		return new MoComparable(ptfCompoMo, this.buildComparator(moSet));
	}

	Comparator<ManagedObject> buildComparator(ReadOnlyMoSet moSet) {
		MoStringifierComparator ptfComparator = new MoStringifierComparator(this.descriptionHandler.getStringifier(PortfolioHierarchyCompositionType.CHILD_PTF_ID),
		        moSet);
		return new PortfolioHierarchyCompositionComparator(ptfComparator);
	}
}
