/*
 * Supplies sort keys for portfolio composition objects. Each object is wrapped in a MoComparable,
 * with a comparator that orders first by the child portfolio id as stringified by the
 * constructor's description handler, then by begin date.
 */
package com.brabetor.client.composites.gips.compositebuilder;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.comparators.MoStringifierComparator;
import com.brabetor.core.mo.utils.MoComparable;
import com.brabetor.core.mo.utils.MoComparableProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.metamodel.portfolio.PortfolioCompositionType;

import java.util.Comparator;

public class PtfCompositionComparableProvider implements MoComparableProvider {

	private final MoDescriptionHandler descriptionHandler;

	public PtfCompositionComparableProvider(MoDescriptionHandler descriptionHandler) {
		this.descriptionHandler = descriptionHandler;
	}

	@Override
	public Comparable get(ManagedObject ptfCompoMo, ReadOnlyMoSet moSet,
			MoDescriptionHandler handler) {
		return new MoComparable(ptfCompoMo, buildComparator(moSet));
	}

	/**
	 * Builds a new comparator on each call, bound to the given object set so the stringifier can
	 * resolve child portfolio ids against it.
	 */
	Comparator<ManagedObject> buildComparator(ReadOnlyMoSet moSet) {

		MoStringifierComparator ptfComparator = new MoStringifierComparator(
				descriptionHandler.getStringifier(PortfolioCompositionType.CHILD_PTF_ID), moSet);
		return new PortfolioCompositionComparator(ptfComparator);
	}
}
