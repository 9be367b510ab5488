package com.brabetor.attrib.client.panels.portfolio.compositions.panel.checks;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSorter;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.util.DateUtils;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.portfolio.PortfolioHierarchyCompositionType;

import java.util.Date;

/**
 * This class checks that the last LOM constituent has the Composite end date (or null if no end date in composite).
 *
 */
class LOMLastEndDateGlobalChecker implements GlobalChecker {

	private final Date compositeEndDate;
	private final Integer compositeId;
	private final ReadOnlyMoSet moSet;
	private String message;

	static GlobalChecker init(final Integer compositeId, final ReadOnlyMoSet moSet) {
		return new LOMLastEndDateGlobalChecker(compositeId, moSet);
	}


	private LOMLastEndDateGlobalChecker(final Integer compositeId, final ReadOnlyMoSet moSet) {
		this.compositeId = compositeId;
		this.moSet = moSet;

		final ManagedObject compositeMo = moSet.findMo(KeyBuilder.createSingle(GipsCompositeType.INSTANCE, compositeId));
		compositeEndDate = compositeMo.get(GipsCompositeType.END_DATE);
	}

	@Override
	public GlobalChecker run() {
		message = null;
		final ManagedObject lastCompositionMo = retrieveLastCompositionMo();
		// With no memberships there is nothing to compare, so no error is raised.
		if(lastCompositionMo != null && DateUtils.notEquals(compositeEndDate, lastCompositionMo.get(PortfolioHierarchyCompositionType.END_DATE))) {
			// here is the logic, we need to check end date of last membership against composite end date:
			// Potential dates are: end date can be null and composite end date can be null
			// different cases:
			// end date == composite end date --> ok
			// end date != compositeend date --> not ok
			if(compositeEndDate != null) {
				message = ATRResource.getMessage("msg.check.lom.inconsistentLastMembershipEndDate", DateUtils.format(compositeEndDate));
			} else {
				message = ATRResource.getMessage("msg.check.lom.lastMembershipEndDate");
			}
		}
		return this;
	}

	@Override
	public String getErrorMessage() {
		return message;
	}

	private ManagedObject retrieveLastCompositionMo() {
		final MoList compositionMos = moSet.getAll(PortfolioHierarchyCompositionType.INSTANCE,
				new MoFieldFilter(PortfolioHierarchyCompositionType.PARENT_PTF_ID, compositeId));
		// Sorting on end date with the comparator flags puts the membership with the latest end
		// date last, so getLastOrNull returns it, or null if there are none.
		return compositionMos
				.sort(MoSorter.initWithComparator(
						new MoFieldComparator(PortfolioHierarchyCompositionType.END_DATE, true, false, false)
						)
				)
				.getLastOrNull();
	}

}
