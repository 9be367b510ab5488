/*
 * Orders sibling nodes of a classification hierarchy by the EntityClassification rows they carry.
 * Entity rows come before bucket rows. Ties are broken by ORDER, then by code and then by name,
 * ignoring case.
 */
package com.brabetor.client.components.classifications;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.Utils;

import java.util.Arrays;
import java.util.Comparator;

public class PortfolioClassificationSorter implements HierarchyManagerBuilder.Sorter {
	
	public void sort(HierarchyManager.Node parent, HierarchyManager.Node[] nodes) {
		Arrays.sort(nodes, new Comparator<HierarchyManager.Node>() {
			public int compare(HierarchyManager.Node node1, HierarchyManager.Node node2) {
				// Builds a comparable from each node's MO on every comparison, so no state
				// outlives a sort.
				PortfolioClassifComparable classifComparable1 = new PortfolioClassifComparable(node1.getMo());
				PortfolioClassifComparable classifComparable2 = new PortfolioClassifComparable(node2.getMo());
				return Utils.compare(classifComparable1, classifComparable2);
			}
		});
	}

	/**
	 * Nothing is kept between sorts, so there is nothing to clear.
	 */
	public void clearCache() {}

	private static class PortfolioClassifComparable implements Comparable<PortfolioClassifComparable> {
		
		private final String entityCode;
		private final String entityName;
		private final boolean isABucket;
		private final Integer order;
		
		private PortfolioClassifComparable(ManagedObject entityClassifMo) {
			this.entityCode = entityClassifMo.get(EntityClassificationType.CODE);
			this.entityName = entityClassifMo.get(EntityClassificationType.NAME);
			this.order = entityClassifMo.get(EntityClassificationType.ORDER);
			// A row with no ENTITY_ID stands for a bucket.
			this.isABucket = entityClassifMo.get(EntityClassificationType.ENTITY_ID) == null;
		}

		public int compareTo(PortfolioClassifComparable o) {
			// entities come before buckets
			if (isABucket && !o.isABucket) {
				return 1;
			} else if (!isABucket && o.isABucket) {
				return -1;
			}

			// Example: two entity rows with equal order and codes "ab" and "AB" compare equal on
			// code, so their names decide.
			int res = Utils.compare(order, o.order);
			if (res == 0) {
				res = StringUtils.compareIgnoreCase(entityCode, o.entityCode);
			}
			if (res == 0) {
				res = StringUtils.compareIgnoreCase(entityName, o.entityName);
			}
			return res;
		}
	}
}
