/*
 * Orders sibling nodes of a dashboard hierarchy by a group order field, then by that field's
 * display text, then by a from-production date. Both fields are taken from the line object type.
 * Nodes without an MO go after all others.
 */
package com.brabetor.attrib.client.panels.workflow.dashboard;

import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.interfaces.workflow.utils.LineObjectType;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

public class DashBoardLineSorter implements HierarchyManagerBuilder.Sorter {

	private final MoSet moSet;
	private final MoDescriptionHandler descriptionHandler;
	private final IntegerField groupOrderField;
	private final DateField fromProductionDateField;
	
	public DashBoardLineSorter(MoSet moSet,
			MoDescriptionHandler descriptionHandler, LineObjectType objectType) {
		this.moSet = moSet;
		this.descriptionHandler = descriptionHandler;
		this.groupOrderField = objectType.getOrderField();
		this.fromProductionDateField = objectType.getFromProductionDateField();
		
	}

	@Override
	public void sort(HierarchyManager.Node parent, HierarchyManager.Node[] nodes) {
		
		Arrays.sort(nodes, new Comparator<HierarchyManager.Node>(){

			@Override
			public int compare(HierarchyManager.Node o1, HierarchyManager.Node o2) {
				final ManagedObject mo1 = o1.getMo();
				final ManagedObject mo2 = o2.getMo();
				if (mo1 == null) {
					// Two nodes without an MO compare equal, and a node without an MO sorts after
					// any node that has one.
					return mo2 == null ? 0 : 1;
				}
				if (mo2 == null) {
					return -1;
				}
				Integer order1 = mo1.get(groupOrderField);
				Integer order2 = mo2.get(groupOrderField);
				int diff = 0;
				// The numeric order counts only when both values are set. Orders 1 and 2 give a
				// negative result, while 1 against null leaves diff at 0 and falls through to the
				// text comparison.
				if (order1 != null && order2 != null) {
					diff = Utils.compare(order1, order2);
				}
				if (diff == 0) {
					// Tie-break on the stringified value for the order field's object type,
					// computed against moSet.
					MoStringifier stringifier = descriptionHandler.getStringifier(groupOrderField.getObjectType());
					diff = Utils.compare(stringifier.toString(mo1, moSet), stringifier.toString(mo2, moSet));
				}
				if (diff == 0){
					diff = DateUtils.compare(mo1.get(fromProductionDateField), mo2.get(fromProductionDateField));
				}
				return diff;
			}
		});
	}

	/**
	 * No cache is kept, so there is nothing to clear.
	 */
	@Override
	public void clearCache() {
	}

}
