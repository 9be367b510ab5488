/*
 * Builds the hierarchy managers that arrange ex-ante risk rows into a tree of groups and
 * instruments, and the SQL constraints used to select results and portfolio configuration links.
 * Rows with a null instrument id act as group rows and rows with one act as instrument rows, and
 * the filter classes give the builder that split. The graph variant also prunes the tree to an
 * IntrumentFilterSet: an empty set keeps every row, while a non-empty one keeps only the listed
 * instruments and the groups that reach at least one of them.
 */
package com.brabetor.client.risk.exante.restitution;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.results.AttrResult;
import com.brabetor.metamodel.segmentation.ClassificationSorter;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdHierarchyType;
import com.brabetor.tablemodel.restitution.risk.exante.RiskExAnteResultType;
import com.brabetor.tablemodel.restitution.risk.exante.RiskExAnteTableType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class RiskExAnteHelper {

	/**
	 * Works on RiskExAnteResultType rows, where ATINS_ID separates instrument rows from group
	 * rows. The first declaration passes the UdHierarchy ANCESTOR_ID and GROUP_ID fields with
	 * group-only filters on both sides. The second pairs group rows with instrument rows through
	 * USER_DEFINED_GROUP_ID. The sorter orders rows using USER_DEFINED_GROUP_ID and ATINS_ID from
	 * the same MoSet.
	 */
	public static HierarchyManager createHierarchyManager(final ManagedObject rootMo, final MoSet moSet) {
		return HierarchyManagerBuilder
				.init(moSet)
				.declare(RiskExAnteResultType.USER_DEFINED_GROUP_ID,
						RiskExAnteResultType.USER_DEFINED_GROUP_ID, UdHierarchyType.ANCESTOR_ID,
						UdHierarchyType.GROUP_ID, new RiskGroupOnlyFilter(), new RiskGroupOnlyFilter())
				.declare(RiskExAnteResultType.USER_DEFINED_GROUP_ID,
						RiskExAnteResultType.USER_DEFINED_GROUP_ID, new RiskGroupOnlyFilter(),
						new RiskInstrumentOnlyFilter())
				.registerSorter(
						RiskExAnteResultType.INSTANCE,
						new ClassificationSorter(RiskExAnteResultType.USER_DEFINED_GROUP_ID,
								RiskExAnteResultType.ATINS_ID, moSet)).get(rootMo);
	}

	/**
	 * Same shape as createHierarchyManager, but over RiskExAnteTableType rows keyed by INSTR_ID.
	 * Each declaration gets its own filter instances, and all of them share this moSet and
	 * instrumentIdsToDisplayed.
	 */
	public static HierarchyManager createHierarchyManagerForGraphs(final ManagedObject rootMo, final MoSet moSet, final RiskExAnteTreeGraphPanel.IntrumentFilterSet instrumentIdsToDisplayed) {
		return HierarchyManagerBuilder
				.init(moSet)
				.declare(RiskExAnteTableType.USER_DEFINED_GROUP_ID,
						RiskExAnteTableType.USER_DEFINED_GROUP_ID, UdHierarchyType.ANCESTOR_ID,
						UdHierarchyType.GROUP_ID, new RiskGroupOnlyFilterForGraphs(moSet, instrumentIdsToDisplayed), new RiskGroupOnlyFilterForGraphs(moSet, instrumentIdsToDisplayed))
				.declare(RiskExAnteTableType.USER_DEFINED_GROUP_ID,
						RiskExAnteTableType.USER_DEFINED_GROUP_ID, new RiskGroupOnlyFilterForGraphs(moSet, instrumentIdsToDisplayed),
						new RiskInstrumentOnlyFilterForGraphs(instrumentIdsToDisplayed))
				.registerSorter(
						RiskExAnteTableType.INSTANCE,
						new ClassificationSorter(RiskExAnteTableType.USER_DEFINED_GROUP_ID,
								RiskExAnteTableType.INSTR_ID, moSet)).get(rootMo);
	}

	/**
	 * Accepts group rows of the graph tree. A group is kept only when its own group or one of its
	 * descendant groups holds at least one instrument from the display set.
	 */
	private static class RiskGroupOnlyFilterForGraphs implements MoFilter {

		private final MoSet moSet;
		private final RiskExAnteTreeGraphPanel.IntrumentFilterSet instrumentIdsToDisplay;

		public RiskGroupOnlyFilterForGraphs(MoSet moSet, RiskExAnteTreeGraphPanel.IntrumentFilterSet instrumentIdsToDisplay) {
			this.moSet = moSet;
			this.instrumentIdsToDisplay = instrumentIdsToDisplay;
		}

		@Override
		public boolean accept(ManagedObject currentRiskExAnteTableMo) {
			// Rows that carry an INSTR_ID are instrument rows, so this filter always rejects them.
			if(isNotABucket(currentRiskExAnteTableMo)) {
				return false;
			}

			// An empty display set means no restriction, so every group row is kept.
			if (instrumentIdsToDisplay.isEmpty()) {
				return true;
			} else {
				Integer currentUdGroupId = currentRiskExAnteTableMo.get(RiskExAnteTableType.USER_DEFINED_GROUP_ID);
				List<ManagedObject> udGroupChildrenMos = getUdGroupChildrenMos(currentUdGroupId);

				List<Integer> childrenUdGroupIds = MoUtils.getValues(udGroupChildrenMos, UdGroupType.ID);
				// The group's own id is added so that instrument rows attached directly to it
				// count too. For group 10 with child 11, whose child is 12, the list becomes [11,
				// 12, 10].
				childrenUdGroupIds.add(currentUdGroupId);

				List<ManagedObject> riskExAnteTableChildrenMos = moSet.getAll(RiskExAnteTableType.INSTANCE, 
						new InMoFilter(RiskExAnteTableType.USER_DEFINED_GROUP_ID, childrenUdGroupIds));
				return containsAtLeastOneInstrumentToDisplay(riskExAnteTableChildrenMos);
			}
		}

		// Collects every descendant group of the given group, recursively.
		private List<ManagedObject> getUdGroupChildrenMos(Integer fatherUdGroupId) {
			// Each UdHierarchy row whose ANCESTOR_ID is the given group names one direct child in
			// GROUP_ID. The child's group object is added, then the recursion appends that child's
			// own descendants, which gives a depth-first list.
			List<ManagedObject> childrenMos = new ArrayList<ManagedObject>();
			List<ManagedObject> udHierarchyMos = moSet.getAll(UdHierarchyType.INSTANCE, new MoFieldFilter(
					UdHierarchyType.ANCESTOR_ID, fatherUdGroupId));
			for (ManagedObject udHierarchyMo : udHierarchyMos) {
				ManagedObject childrenMo = MoLinkUtils.findTargetMo(udHierarchyMo, UdHierarchyType.GROUP_ID, moSet);
				childrenMos.add(childrenMo);
				childrenMos.addAll(getUdGroupChildrenMos(udHierarchyMo.get(UdHierarchyType.GROUP_ID)));
			}
			return childrenMos;
		}

		/**
		 * Stops at the first INSTR_ID found in the display set. An empty list yields false, which
		 * drops the group.
		 */
		private boolean containsAtLeastOneInstrumentToDisplay(List<ManagedObject> childrenMos) {
			List<Integer> childrenInstrIds = MoUtils.getValues(childrenMos, RiskExAnteTableType.INSTR_ID);
			for (Integer childrenInstrId : childrenInstrIds) {
				if (instrumentIdsToDisplay.contains(childrenInstrId)) {
					return true;
				}
			}
			return false;
		}

		/**
		 * True when the row has an INSTR_ID, which marks an instrument row; accept uses this to
		 * exclude such rows.
		 */
		private boolean isNotABucket(ManagedObject currentRiskExAnteTableMo) {
			return currentRiskExAnteTableMo.get(RiskExAnteTableType.INSTR_ID) != null;
		}

	}

	/**
	 * Accepts instrument rows of the graph tree. With a non-empty display set, only rows whose
	 * INSTR_ID is in the set pass; otherwise any row with a non-null INSTR_ID passes.
	 */
	private static class RiskInstrumentOnlyFilterForGraphs implements MoFilter {

		private final RiskExAnteTreeGraphPanel.IntrumentFilterSet instrumentIdsToDisplayed;

		public RiskInstrumentOnlyFilterForGraphs(RiskExAnteTreeGraphPanel.IntrumentFilterSet instrumentIdsToDisplayed) {
			this.instrumentIdsToDisplayed = instrumentIdsToDisplayed;
		}

		@Override
		public boolean accept(ManagedObject mo) {
			if(!instrumentIdsToDisplayed.isEmpty()) {
				return instrumentIdsToDisplayed.contains(mo.get(RiskExAnteTableType.INSTR_ID));
			}
			return mo.get(RiskExAnteTableType.INSTR_ID) != null;
		}

	}

	/**
	 * A group row of the result tree is a row with no ATINS_ID. RiskInstrumentOnlyFilter below is
	 * its exact complement.
	 */
	private static class RiskGroupOnlyFilter implements MoFilter {

		@Override
		public boolean accept(ManagedObject mo) {
			return mo.get(RiskExAnteResultType.ATINS_ID) == null;
		}
	}

	private static class RiskInstrumentOnlyFilter implements MoFilter {

		@Override
		public boolean accept(ManagedObject mo) {
			return mo.get(RiskExAnteResultType.ATINS_ID) != null;
		}

	}

	/**
	 * Matches result rows for one configuration, portfolio and calculation date. The columns come
	 * from attrRiskResult, so the same constraint shape serves any AttrResult table.
	 */
	public static Constraint getResultConstraint(final Integer configId, final Integer portfId, final Date calculDate, AttrResult attrRiskResult) {
		return Constraints.and(
				Constraints.equal(attrRiskResult.getConfigurationField(), configId),
				Constraints.equal(attrRiskResult.getPortfolioField(), portfId),
				Constraints.equal(attrRiskResult.getCalculDateField(), calculDate));
	}

	/**
	 * Selects portfolio configuration links in force on calculDate: begun before it, and either
	 * ending after it or open-ended with a null END_DATE. Both comparisons are strict, so a link
	 * whose BEGIN_DATE or END_DATE equals calculDate is not matched.
	 */
	public static Constraint getConfigurationConstraint(final Integer configId, final Integer portfId, final Date calculDate) {
		return Constraints.and(
				Constraints.equal(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID, configId),
				Constraints.equal(ATTRLinkAttrPtfBenchType.ATPTF_ID, portfId),
				Constraints.lesserThan(ATTRLinkAttrPtfBenchType.BEGIN_DATE, calculDate),
				Constraints.or(Constraints.greaterThan(ATTRLinkAttrPtfBenchType.END_DATE, calculDate),
						Constraints.isNull(ATTRLinkAttrPtfBenchType.END_DATE)));
	}
}
