/*
 * Static helpers for links between benchmark UD groups and indexes under one period param. One
 * builds an association key from group, index and param ids. Another lists the ids of indexes
 * whose benchmark definitions start on the param's begin date. The third deletes the associations
 * for a given param of a group and of every group below it in the UD hierarchy.
 */
package com.brabetor.client.datamgt.benchmark.officialnumbers;

import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.metamodel.benchmark.BenchmarkDefinitionType;
import com.brabetor.metamodel.benchmark.BenchmarkUdGroupAssocType;
import com.brabetor.metamodel.benchmark.BenchmarkUdGroupParamType;
import com.brabetor.metamodel.segmentation.UdHierarchyType;
import com.brabetor.metamodel.typology.TEntityTypeType;

import java.util.Date;
import java.util.List;

class AssignmentIndex {

	public static Key createAssocKey(Integer udGroupId, Integer indexId, Integer paramId) {
		return KeyBuilder.init(BenchmarkUdGroupAssocType.INSTANCE)
						 .set(BenchmarkUdGroupAssocType.PARAM_ID, paramId)
						 .set(BenchmarkUdGroupAssocType.INDEX_ID, indexId)
						 .set(BenchmarkUdGroupAssocType.UD_GROUP_ID, udGroupId).getKey();
	}
	
	/**
	 * Returns the ENTITY_ID of each benchmark definition whose BEGIN_DATE filter matches the
	 * param's begin date and whose entity type is INDEX; the list is empty when none match.
	 */
	public static List<Integer> getCompoIndexIds(ManagedObject paramMo, ReadOnlyMoSet moSet) {
		
		Date selectedPeriodBeginDate = paramMo.get(BenchmarkUdGroupParamType.BEGIN_DATE);
		
		List<ManagedObject> benchmarkDefinitionMos = moSet.getAll(BenchmarkDefinitionType.INSTANCE, 
				new AndFilter(
						new MoFieldFilter(BenchmarkDefinitionType.BEGIN_DATE, selectedPeriodBeginDate),
						new MoFieldFilter(BenchmarkDefinitionType.ENTITY_TYPE_ID, TEntityTypeType.INDEX)));
		
		return MoUtils.getValues(benchmarkDefinitionMos, BenchmarkDefinitionType.ENTITY_ID);
	}
	/**
	 * Depth first: each child found through UdHierarchyType.ANCESTOR_ID is cleared before the
	 * group itself, and the recursion ends at groups with no hierarchy rows below them.
	 */
	public static void removeAssignedIndexesCascade(Integer udGroupId, Integer paramId, MoSet moSet) {
				
		List<ManagedObject> childrenHierarchyMos = moSet.getAll(UdHierarchyType.INSTANCE,
				new MoFieldFilter(UdHierarchyType.ANCESTOR_ID, udGroupId));
		List<Integer> childrenGroupIds = MoUtils.getValues(childrenHierarchyMos, UdHierarchyType.GROUP_ID);
		for (Integer childGroupId : childrenGroupIds) {
			removeAssignedIndexesCascade(childGroupId, paramId, moSet);
		}
		
		List<ManagedObject> assocMos = moSet.getAll(BenchmarkUdGroupAssocType.INSTANCE,
				new AndFilter(
						new MoFieldFilter(BenchmarkUdGroupAssocType.PARAM_ID, paramId),
						new MoFieldFilter(BenchmarkUdGroupAssocType.UD_GROUP_ID, udGroupId)
					));
		
		if (assocMos.isEmpty())
			return;
		
		// Only the first association matching the param and group is deleted; any further match
		// stays in the set.
		ManagedObject assocMo = assocMos.get(0);
		moSet.delete(assocMo.getKey());
	}
}
