/*
 * Orders the child nodes of a hierarchy in place, using values read from each node's
 * aggregated-holding object. The primary key comes from getComparable: an instrument row uses its
 * instrument name, and any other row uses its group order if set, else its group code. Ties are
 * broken by holding type when both rows have an instrument id, then by portfolio id. No cache is
 * kept, so clearCache does nothing.
 */
package com.brabetor.metamodel.portfolio;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.util.Utils;

import java.util.Arrays;
import java.util.Comparator;

public class HoldingDoubleFieldSorter implements HierarchyManagerBuilder.Sorter
{

	@Override
	public void sort(HierarchyManager.Node parent, HierarchyManager.Node[] subElements) {
		// Arrays.sort on objects is stable, so nodes that stay equal after every tie-breaker keep
		// their incoming order.
		Arrays.sort(subElements, new Comparator<HierarchyManager.Node> () {
			@Override
			public int compare(HierarchyManager.Node o1, HierarchyManager.Node o2) {
				ManagedObject mo1 = o1.getMo();
				ManagedObject mo2 = o2.getMo();
				
				Comparable c1 = getComparable(mo1);
				Comparable c2 = getComparable(mo2);
				int diff = Utils.compare(c1, c2);
				if (diff == 0) {
					Integer instrId1 = mo1.get(AggregatedHoldingType.INSTR_ID);
					Integer instrId2 = mo2.get(AggregatedHoldingType.INSTR_ID);
					
					// Holding type is compared only when both rows carry an instrument id, e.g.
					// two rows for one instrument name but different holding types.
					if(instrId1!=null && instrId2!=null){
						Comparable holdingType1 = mo1.get(AggregatedHoldingType.HOLD_TYPE_ID);
						Comparable holdingType2 = mo2.get(AggregatedHoldingType.HOLD_TYPE_ID);
						diff = Utils.compare(holdingType1, holdingType2);
					}
					
					// Also reached for group rows, whose ties skip the holding-type step and go
					// straight to portfolio id.
					if(diff==0){
						Comparable c1ptf = mo1.get(AggregatedHoldingType.PTF_ID);
						Comparable c2ptf = mo2.get(AggregatedHoldingType.PTF_ID);
						diff = Utils.compare(c1ptf, c2ptf);
					}
				}
				return diff;
			}
		});
	}

	private Comparable getComparable(ManagedObject mo1) {
		Comparable c1;
		Integer instrId = mo1.get(AggregatedHoldingType.INSTR_ID);
		if (instrId != null) {
			c1 = mo1.get(AggregatedHoldingType.INSTR_NAME);
		}
		else {
			// For a row without an instrument, a set GROUP_ORDER wins over GROUP_CODE.
			Integer order = mo1.get(AggregatedHoldingType.GROUP_ORDER);
			if (order != null) {
				c1 = order;
			}
			else {
				c1 = mo1.get(AggregatedHoldingType.GROUP_CODE);
			}
		}
		return c1;
	}

	@Override
	public void clearCache() {
	}

}
