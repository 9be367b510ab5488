/*
 * Orders the sibling nodes of a hierarchy by a key built from each node's FUA result row. Rows
 * with both an entity id and an entity type are keyed by the entity's stringified label. Rows with
 * only a UD group id are keyed by the group's EXT_CODE and GROUP_ORDER, looked up in the moSet
 * given at construction. When two keys tie, the managed objects themselves are compared.
 */
package com.brabetor.metamodel.fua;

import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.util.BooleanUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.metamodel.segmentation.UdGroupType;

import java.util.Arrays;
import java.util.Comparator;

public class FUAClassificationSorter implements HierarchyManagerBuilder.Sorter {

	private final MoSet moSet;

	public FUAClassificationSorter(MoSet moSet) {
		this.moSet = moSet;
	}

	public void sort(HierarchyManager.Node parent, HierarchyManager.Node[] nodes) {
		Arrays.sort(nodes, new Comparator<HierarchyManager.Node>() {
			@Override
			public int compare(HierarchyManager.Node n1, HierarchyManager.Node n2) {
				return compareNodes(n1, n2);
			}

		});
	}

	private int compareNodes(HierarchyManager.Node n1, HierarchyManager.Node n2) {
		ManagedObject mo1 = n1.getMo();
		ManagedObject mo2 = n2.getMo();

		ResultComparable comparable1 = getResultComparable(mo1);
		ResultComparable comparable2 = getResultComparable(mo2);

		int diff = Utils.compare(comparable1, comparable2);
		if (diff == 0) {
			return Utils.compare(mo1, mo2);
		}
		return diff;
	}

	public void clearCache() {
	}

	private ResultComparable getResultComparable(ManagedObject resultMo) {
		// These defaults cover a row with neither an entity pair nor a group id: it is treated as
		// an entity with an empty label.
		boolean isEntity = true;
		String labelToCompare = "";
		Integer orderToCompare = null;

		Integer entityId = resultMo.get(FUAResultsType.ENTITY_ID);
		Integer entityTypeId = resultMo.get(FUAResultsType.ENTITY_TYPE_ID);
		if (entityId != null && entityTypeId != null) {
			labelToCompare = FieldStringifiers.getStringifier(FUAResultsType.ENTITY_ID).toString(resultMo, moSet);
		} else {
			Integer udGroupId = resultMo.get(FUAResultsType.UD_GROUP_ID);
			if (udGroupId != null) {
				ManagedObject groupMo = moSet.findMo(KeyBuilder.createSingle(UdGroupType.INSTANCE, udGroupId));
				// If the group is not in the moSet, the row still counts as a group but keeps an
				// empty label and no order.
				if (groupMo != null) {
					labelToCompare = groupMo.get(UdGroupType.EXT_CODE);
					orderToCompare = groupMo.get(UdGroupType.GROUP_ORDER);
				}
				isEntity = false;
			}
		}
		return new ResultComparable(labelToCompare, orderToCompare, isEntity);
	}

	private static class ResultComparable implements Comparable<ResultComparable> {

		private final String labelToCompare;
		private final Integer orderToCompare;
		private final boolean isEntity;

		private ResultComparable(String labelToCompare, Integer orderToCompare, boolean isEntity) {
			this.orderToCompare = orderToCompare;
			this.isEntity = isEntity;

			// Labels that StringUtils reports as empty are stored as "".
			this.labelToCompare = StringUtils.isEmptyString(labelToCompare) ? "" : labelToCompare;
		}

		@Override
		public int compareTo(ResultComparable comparable) {
			// The isEntity flag is compared first, so entities and groups never interleave: every
			// entity sorts on one side of every group.
			int diff = BooleanUtils.compare(isEntity, comparable.isEntity);

			if (diff == 0) {
				// Order decides only when both sides have one: orders 1 and 2 sort by order, while
				// 3 against null falls through to the labels.
				if (orderToCompare != null && comparable.orderToCompare != null) {
					diff = Utils.compare(orderToCompare, comparable.orderToCompare);
					if (diff != 0) {
						return diff;
					}
				}

				return Utils.compare(labelToCompare, comparable.labelToCompare);
			} else {
				return diff;
			}
		}
	}

}
