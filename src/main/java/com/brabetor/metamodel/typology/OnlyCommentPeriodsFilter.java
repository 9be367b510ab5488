/*
 * Keeps only the frequency rows that a fresh CommentPeriodVisitor marks as accepted when visited
 * by their ID.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoFilter;

public class OnlyCommentPeriodsFilter implements MoFilter {
	@Override
	public boolean accept(ManagedObject frequencyMo) {
		CommentPeriodVisitor periodVisitor = new CommentPeriodVisitor();
		// intValue unboxes the ID, so a row with a null ID throws NullPointerException.
		TFrequencyType.visit(frequencyMo.get(TFrequencyType.ID).intValue(), periodVisitor);
		return periodVisitor.isAccepted();
	}
}
