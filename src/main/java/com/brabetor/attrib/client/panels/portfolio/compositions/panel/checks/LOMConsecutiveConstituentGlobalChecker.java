package com.brabetor.attrib.client.panels.portfolio.compositions.panel.checks;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSorter;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.LesserThanFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.OrFilter;
import com.brabetor.core.mo.utils.filter.StrictlyGreaterThanFilter;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.portfolio.PortfolioHierarchyCompositionType;

import java.util.Date;

/**
 * This class checks that constituents for a LOM composite is given in a consecutive way. It means that there should not be any gap in
 * the constituent period.
 *
 */
class LOMConsecutiveConstituentGlobalChecker implements GlobalChecker {

	private final Integer compositeId;
	private final ReadOnlyMoSet moSet;
	private final Date compositeBeginDate;
	private final Date compositeEndDate;
	private String message;

	static GlobalChecker init(final Integer compositeId, final ReadOnlyMoSet moSet) {
		return new LOMConsecutiveConstituentGlobalChecker(compositeId, moSet);
	}

	/**
	 * The composite is read once here, so later changes to its dates are not seen by run(); a
	 * missing composite fails at construction.
	 */
	private LOMConsecutiveConstituentGlobalChecker(final Integer compositeId, final ReadOnlyMoSet moSet) {
		this.compositeId = compositeId;
		this.moSet = moSet;

		final ManagedObject compositeMo = moSet.findMo(KeyBuilder.createSingle(GipsCompositeType.INSTANCE, compositeId));
		compositeBeginDate = compositeMo.get(GipsCompositeType.START_DATE);
		compositeEndDate = compositeMo.get(GipsCompositeType.END_DATE);
	}

	@Override
	public GlobalChecker run() {
		// Reset so a checker that is run again does not report a stale error.
		message = null;
		// step 1: retrieve all memberships of the composite
		final MoList compositionMos = moSet.getAll(PortfolioHierarchyCompositionType.INSTANCE,
				new MoFieldFilter(PortfolioHierarchyCompositionType.PARENT_PTF_ID, compositeId));

		// step 2: if the composite terminates, memberships must exist for the composite
		if(compositionMos.isEmpty() && compositeEndDate == null) {
			return this;
		}
		// A terminated composite needs at least one membership; an open one may have none.
		if(compositionMos.isEmpty()) { // compositeEndDate != null
			message = ATRResource.getString("msg.check.lom.inconsistentMembershipWithCompositeEndDate");
		} else {
			final MoList sortedCompositionMos =
					compositionMos.sort(MoSorter.initWithComparator(new MoFieldComparator(PortfolioHierarchyCompositionType.BEGIN_DATE)));

			// step 3: check we have a membership with a start date == composite begin date
			final ManagedObject firstComposition = sortedCompositionMos.getFirstOrNull();
			final Date firstBeginDate = firstComposition.get(PortfolioHierarchyCompositionType.BEGIN_DATE);
			// DateUtils.notEquals is used because either date may be null.
			if(DateUtils.notEquals(firstBeginDate, compositeBeginDate)) {
				message = ATRResource.getMessage("msg.check.lom.firstMembershipBeginDate", DateUtils.format(compositeBeginDate));
			} else {
				int compositionCounter = 0;
				for(final ManagedObject compositionMo : sortedCompositionMos) {
					compositionCounter++;
					// step 4: check each membership is followed by another membership covering its end date
					final Date endDate = compositionMo.get(PortfolioHierarchyCompositionType.END_DATE);

					// Reaching the composite end date, including both being null, ends the chain
					// without further checks.
					if(DateUtils.equals(endDate, compositeEndDate)) {
						// the membership ends at the composite end date
						break;
					}

					// Looks for another membership starting on or before this end date and lasting
					// past it; one found means there is no gap here.
					final MoList otherPeriods = compositionMos.filter(
							new AndFilter(
									new LesserThanFilter(PortfolioHierarchyCompositionType.BEGIN_DATE, endDate),
									new OrFilter(
											new StrictlyGreaterThanFilter(PortfolioHierarchyCompositionType.END_DATE, endDate),
											new MoFieldFilter(PortfolioHierarchyCompositionType.END_DATE, null)
									)
							)
					);

					if(otherPeriods.isNotEmpty()) {
						continue;
					}

					// A break only on the last membership in begin-date order is an end-date
					// mismatch; an earlier break is a gap.
					if(IntegerUtils.equals(compositionCounter, sortedCompositionMos.size())) {

						// here is the logic, at last iteration, we need to check end date of membership against composite end date:
						// Potential dates are: end date can be null and composite end date can be null
						// different cases:
						// end date == composite end date --> ok
						// end date != compositeend date --> not ok

						if(compositeEndDate == null) {
							message = ATRResource.getString("msg.check.lom.lastMembershipEndDate");
							break;
						} else {
							message = ATRResource.getMessage("msg.check.lom.inconsistentLastMembershipEndDate", DateUtils.format(compositeEndDate));
							break;
						}
					} else {
						message = ATRResource.getString("msg.check.lom.noGapAllowed");
						break;
					}
				}
			}
		}
		return this;
	}

	@Override
	public String getErrorMessage() {
		return message;
	}
}
