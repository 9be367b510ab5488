/*
 * Orders sibling hierarchy nodes of classification results for HierarchyManagerBuilder. Each
 * node's object becomes a ResultComparable built from its instrument link or, failing that, its
 * user-defined group link. Names and group orders come from caches that are filled from the MoSet
 * on first use. Ties fall back to comparing the objects themselves. The caches reload only while
 * empty, so call clearCache after instruments or groups in the MoSet change.
 */
package com.brabetor.metamodel.segmentation;

import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.util.BooleanUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;
import com.brabetor.metamodel.instrument.InstrumentType;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClassificationSorter implements HierarchyManagerBuilder.Sorter {
	private final LinkField udGroupField;
	private final LinkField instrumentField;
	private final MoSet moSet;
	/**
	 * Instrument names, group codes and group orders by id; the two group maps are always filled
	 * together.
	 */
	private final Map<Integer, String> cacheInstrNameById = new HashMap<Integer, String>();
	private final Map<Integer, String> cacheGroupNameById = new HashMap<Integer, String>();
	private final Map<Integer, Integer> cacheGroupSortById = new HashMap<Integer, Integer>();

	public ClassificationSorter(LinkField udGroupField, LinkField instrumentField, MoSet moSet) {
		this.udGroupField = udGroupField;
		this.instrumentField = instrumentField;
		this.moSet = moSet;
	}

	public void sort(HierarchyManager.Node parent, HierarchyManager.Node[] nodes) {
		Arrays.sort(nodes, new Comparator<HierarchyManager.Node>() {

			public int compare(HierarchyManager.Node node1, HierarchyManager.Node node2) {
				return ClassificationSorter.this.compare(node1, node2);
			}
		});
	}

	public int compare(HierarchyManager.Node node1, HierarchyManager.Node node2) {
		ManagedObject mo1 = node1.getMo();
		ManagedObject mo2 = node2.getMo();

		ResultComparable comparable1 = getResultComparable(mo1);

		ResultComparable comparable2 = getResultComparable(mo2);

		int diff = Utils.compare(comparable1, comparable2);
		// Comparing the objects breaks ties, so distinct nodes with equal labels still get a
		// deterministic relative order.
		return diff == 0 ? Utils.compare(mo1, mo2) : diff;
	}

	/**
	 * Emptying the caches makes the next getResultComparable reload them from the MoSet.
	 */
	public void clearCache() {
		cacheGroupNameById.clear();
		cacheGroupSortById.clear();
		cacheInstrNameById.clear();
	}

	public ResultComparable getResultComparable(ManagedObject resultMo) {
		initialiseCacheNames();
		boolean isInstrument = true;
		String labelToCompare = "";
		Integer orderToCompare = null;
		// The instrument link wins, so a result linked to both an instrument and a group is
		// treated as an instrument with no order. A result with neither link stays an instrument
		// with an empty label.
		Integer instrId = resultMo.get(this.instrumentField);
		if (instrId != null) {
			labelToCompare = cacheInstrNameById.get(instrId);
		} else {
			Integer udGroupId = resultMo.get(this.udGroupField);

			if (udGroupId != null) {
				labelToCompare = cacheGroupNameById.get(udGroupId);
				orderToCompare = cacheGroupSortById.get(udGroupId);
				isInstrument = false;
			}
		}
		// The off-portfolio flag calls equals on the constant, so a null instrument id simply
		// gives false.
		return new ResultComparable(labelToCompare, orderToCompare, isInstrument, InstrumentType.OFF_PORTFOLIO_SECURITY_ID.equals(instrId));
	}

	/**
	 * Each cache is refilled only when empty, so a MoSet with no instruments makes the instrument
	 * query run again on every call.
	 */
	private void initialiseCacheNames() {
		if (cacheInstrNameById.isEmpty()) {
			List<ManagedObject> all = moSet.getAll(ATTRInstrRefType.INSTANCE);
			for (ManagedObject managedObject : all) {
				cacheInstrNameById.put(managedObject.get(ATTRInstrRefType.ID), managedObject.get(ATTRInstrRefType.NAME));
			}
		}
		if (cacheGroupNameById.isEmpty()) {
			List<ManagedObject> all = moSet.getAll(UdGroupType.INSTANCE);
			for (ManagedObject managedObject : all) {
				cacheGroupNameById.put(managedObject.get(UdGroupType.ID), managedObject.get(UdGroupType.EXT_CODE));
				cacheGroupSortById.put(managedObject.get(UdGroupType.ID), managedObject.get(UdGroupType.GROUP_ORDER));
			}
		}
	}

	public static class ResultComparable implements Comparable<ResultComparable> {
		private final String labelToCompare;
		private final boolean isInstrument;
		private final Integer orderToCompare;
		private final boolean isOffPortfolioSecurity;

		ResultComparable(String labelToCompare, Integer orderToCompare, boolean isInstrument, boolean isOffPortfolioSecurity) {
			this.orderToCompare = orderToCompare;
			this.isOffPortfolioSecurity = isOffPortfolioSecurity;
			// Null or empty labels become "", so the case-insensitive comparison never sees null.
			this.labelToCompare = StringUtils.isEmptyString(labelToCompare) ? "" : labelToCompare;
			this.isInstrument = isInstrument;
		}

		public int compareTo(ResultComparable comparable) {
			// Off-portfolio securities always sort last. When both sides are off-portfolio, they
			// compare as equal.
			if (this.isOffPortfolioSecurity) {
				return comparable.isOffPortfolioSecurity ? 0 : 1;
			}
			if (comparable.isOffPortfolioSecurity) {
				return -1;
			}

			// Instruments and groups are separated first. Within the same kind, group order
			// decides only when both sides have one; for example, orders 2 and 5 sort by order
			// whatever the names. Otherwise the labels are compared ignoring case.
			int diff = BooleanUtils.compare(this.isInstrument, comparable.isInstrument);
			if (diff == 0) {
				if (this.orderToCompare != null && comparable.orderToCompare != null) {
					diff = Utils.compare(this.orderToCompare, comparable.orderToCompare);
					if (diff != 0) {
						return diff;
					}
				}
				return StringUtils.compareIgnoreCase(this.labelToCompare, comparable.labelToCompare);
			}

			return diff;
		}
	}
}
