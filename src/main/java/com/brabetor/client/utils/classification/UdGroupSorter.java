/*
 * Orders sibling nodes of a user-defined group tree in place. Each pair comparison is handed to
 * UdGroupComparable, which puts cash, aggregated and unassigned groups last and otherwise uses
 * group order, then code, then name.
 */
package com.brabetor.client.utils.classification;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.metamodel.segmentation.UdGroupType;

import java.util.Arrays;
import java.util.Comparator;

/**
 * The Sorter of UdGroup MO for JMoTree
 * 
 */
public class UdGroupSorter implements HierarchyManagerBuilder.Sorter {

	private final MoSet moSet;

	public UdGroupSorter(MoSet moSet) {
		this.moSet = moSet;
	}

	@Override
	public void sort(HierarchyManager.Node parent, HierarchyManager.Node[] nodes) {
		Arrays.sort(nodes, new Comparator<HierarchyManager.Node>() {

			@Override
			public int compare(HierarchyManager.Node o1, HierarchyManager.Node o2) {
				ManagedObject udGroupMo1 = o1.getMo();
				ManagedObject udGroupMo2 = o2.getMo();

				// Nodes without an MO sort after all others, and two such nodes compare equal.
				if (udGroupMo1 == null) {
					return udGroupMo2 == null ? 0 : 1;
				}
				if (udGroupMo2 == null) {
					return -1;
				}

				if (UdGroupType.INSTANCE.equals(udGroupMo1.getObjectType()) && UdGroupType.INSTANCE.equals(udGroupMo2.getObjectType())) {
					// The comparables are rebuilt on every comparison, and each one reads the
					// group's segment from moSet.
					Comparable comparableMo1 = UdGroupComparable.createComparable(udGroupMo1, moSet);
					Comparable comparableMo2 = UdGroupComparable.createComparable(udGroupMo2, moSet);
					return comparableMo1.compareTo(comparableMo2);
				}

				// Any pair in which either MO is not a UdGroup stops the sort with an
				// InvalidCodeException.
				throw new InvalidCodeException("Sorter must be used only With Hierarchy of UdGroup");
			}
		});
	}

	@Override
	public void clearCache() {
		// nothing to do
	}
}
