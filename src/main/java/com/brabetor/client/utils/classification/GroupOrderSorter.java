/*
 * Sorts sibling tree nodes in place by an integer group-order field, and breaks ties with each
 * MO's description text. The array passed in by the hierarchy builder is itself the result. No
 * cache is kept, so clearCache has nothing to reset.
 */
package com.brabetor.client.utils.classification;

import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.util.Utils;

import java.util.Arrays;
import java.util.Comparator;

public class GroupOrderSorter implements HierarchyManagerBuilder.Sorter {

	private final MoSet moSet;
	private final MoDescriptionHandler descriptionHandler;
	private final IntegerField groupOrderField;

	public GroupOrderSorter(MoSet moSet, MoDescriptionHandler descriptionHandler, IntegerField groupOrderField) {
		this.moSet = moSet;
		this.descriptionHandler = descriptionHandler;
		this.groupOrderField = groupOrderField;
	}

	@Override
	public void sort(HierarchyManager.Node parent, HierarchyManager.Node[] nodes) {
		Arrays.sort(nodes, new Comparator<HierarchyManager.Node>() {

			@Override
			public int compare(HierarchyManager.Node o1, HierarchyManager.Node o2) {
				ManagedObject mo1 = o1.getMo();
				ManagedObject mo2 = o2.getMo();

				// Nodes without an MO go to the end: a single missing MO compares greater, and two
				// missing MOs compare equal.
				if (mo1 == null) {
					return mo2 == null ? 0 : 1;
				}
				if (mo2 == null) {
					return -1;
				}

				Integer order1 = mo1.get(groupOrderField);
				Integer order2 = mo2.get(groupOrderField);

				int diff = 0;

				// The group order is compared when both are set; a group without an order sorts
				// after one with an order, and if both are missing, ordering falls back to the description.
				if (order1 != null && order2 != null) {
					diff = Utils.compare(order1, order2);
				} else if (order1 != null || order2 != null) {
					diff = order1 == null ? 1 : -1;
				}

				// Equal orders also reach this point; for example, two groups that both have order
				// 4 end up ordered by their description strings.
				if (diff == 0) {
					// The stringifier is chosen from the type that owns the order field, not from
					// each MO, so both MOs are described the same way within moSet.
					MoStringifier stringifier = descriptionHandler.getStringifier(groupOrderField.getObjectType());
					diff = Utils.compare(stringifier.toString(mo1, moSet), stringifier.toString(mo2, moSet));
				}

				return diff;
			}
		});
	}

	@Override
	public void clearCache() {
		// nothing to do
	}
}
