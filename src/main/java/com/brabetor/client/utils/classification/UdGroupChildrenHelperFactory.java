/*
 * Builds a helper that answers group parent and child questions from the UdHierarchy rows of a
 * read-only MoSet. Each call to get creates a fresh helper. The hierarchy rows are read once in
 * its constructor, so rows added to the MoSet later are not seen by that helper.
 */
package com.brabetor.client.utils.classification;

import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdHierarchyType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UdGroupChildrenHelperFactory {

	public static UdGroupChildrenHelper get(ReadOnlyMoSet moSet) {
		return new UdGroupChildrenHelperImpl(moSet);
	}

	private static class UdGroupChildrenHelperImpl implements UdGroupChildrenHelper {

		/** The user defined groups by their father ID. Sort order is the MoSet one for group UD mos */
		private final MultiValuesHashMap<Integer, ManagedObject> cache = new MultiValuesHashMap<Integer, ManagedObject>();
		/**
		 * Maps a group id to its ancestor id. If a group appears in several hierarchy rows, the
		 * last row read wins.
		 */
		private final Map<Integer, Integer> parentIdByChildId = new HashMap<Integer, Integer>();

		private final ReadOnlyMoSet moSet;
		
		private UdGroupChildrenHelperImpl(ReadOnlyMoSet moSet) {
			this.moSet = moSet;

			MoList hierarchyMos = moSet.getAll(UdHierarchyType.INSTANCE);

			for (ManagedObject hierarchyMo : hierarchyMos) {
				parentIdByChildId.put(hierarchyMo.get(UdHierarchyType.GROUP_ID), hierarchyMo.get(UdHierarchyType.ANCESTOR_ID));
				// Each row adds the child group MO, looked up by its id, under its ancestor id, in
				// the order getAll returns the rows.
				cache.add(
						hierarchyMo.get(UdHierarchyType.ANCESTOR_ID),
						moSet.findMo(KeyBuilder.createSingle(UdGroupType.INSTANCE, hierarchyMo.get(UdHierarchyType.GROUP_ID))));
			}
		}

		@Override
		public ManagedObject getParentGroup(ManagedObject aChildMo) {
			Integer parentId = parentIdByChildId.get(aChildMo.get(UdGroupType.ID));
			// A group that no hierarchy row names as a child has no parent, so null is returned.
			if (parentId == null) {
				return null;
			}
			return moSet.findMo(KeyBuilder.createSingle(UdGroupType.INSTANCE, parentId));
		}

		@Override
		public MoList getDirectChildren(ManagedObject aFatherGroupMo) {
			Integer groupId = aFatherGroupMo.get(UdGroupType.ID);
			return new MoList(cache.get(groupId));
		}

		@Override
		public boolean isAChildOrSubChild(ManagedObject aChildGroupMo, ManagedObject aFatherGroupMo) {
			Integer groupId = aFatherGroupMo.get(UdGroupType.ID);

			// A group is never reported as its own child, and this is checked before the hierarchy
			// is consulted.
			if (MoUtils.equals(aChildGroupMo, aFatherGroupMo)) {
				return false;
			}

			List<ManagedObject> childGroupMos = cache.get(groupId);

			if (childGroupMos.contains(aChildGroupMo)) {
				return true;
			}

			// Depth-first search: each direct child is checked in turn, and its whole subtree is
			// searched before moving on to the next sibling.
			for (ManagedObject childGroupMo : childGroupMos) {
				if (isAChildOrSubChild(aChildGroupMo, childGroupMo)) {
					return true;
				}
			}
			return false;
		}

	}

}
