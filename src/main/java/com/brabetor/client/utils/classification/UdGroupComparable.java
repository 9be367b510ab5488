package com.brabetor.client.utils.classification;

import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdSegmentType;

/**
 * The Comparable interface for UdGroup MO
 * 
 * 
 */
public class UdGroupComparable implements Comparable<UdGroupComparable> {

	private final String groupName;
	private final String groupCode;
	private final Integer groupOrder;
	private final boolean isSpecificGroup;

	/**
	 * Name, code, order and the specific-group flag are captured once, so comparisons do not
	 * reread the MO.
	 */
	public static Comparable createComparable(ManagedObject udGroupMo, ReadOnlyMoSet moSet) {
		MoStringifier udGroupStringifier = TypeStringifiers.getStringifier(UdGroupType.INSTANCE);

		String groupName = udGroupStringifier.toString(udGroupMo, moSet);
		String groupCode = udGroupMo.get(UdGroupType.EXT_CODE);
		Integer groupOrder = udGroupMo.get(UdGroupType.GROUP_ORDER);
		boolean isSpecificGroup = isSpecificGroup(udGroupMo, moSet);

		return new UdGroupComparable(groupName, groupCode, groupOrder, isSpecificGroup);
	}

	private UdGroupComparable(String groupName, String groupCode, Integer groupOrder, boolean isSpecificGroup) {
		this.groupName = groupName;
		this.groupCode = groupCode;
		this.groupOrder = groupOrder;
		this.isSpecificGroup = isSpecificGroup;
	}

	/**
	 * Calculates whether the Ud Group is one of the following: Aggregated
	 * group, Cash Group, Unassigned. Returns false if its segment is not found
	 * in the given MoSet.
	 */
	static boolean isSpecificGroup(ManagedObject udGroupMo, ReadOnlyMoSet moSet) {
		Key udSegmentKey = KeyBuilder.createSingle(UdSegmentType.INSTANCE, udGroupMo.get(UdGroupType.UD_SEGMENT_ID));
		ManagedObject udSegmentMo = moSet.findMo(udSegmentKey);
		// A group whose segment is missing counts as an ordinary group.
		if (udSegmentMo == null) {
			return false;
		}

		if (UdSegmentType.isCashGroup(udGroupMo, udSegmentMo)) {
			return true;
		}
		if (UdSegmentType.isAggregatedGroup(udGroupMo, udSegmentMo)) {
			return true;
		}
		if (UdSegmentType.isUnassignedGroup(udGroupMo, udSegmentMo)) {
			return true;
		}

		return false;
	}

	@Override
	public int compareTo(UdGroupComparable groupComparable) {
		// specific groups (aggregated, cash or unassigned) are placed after the other groups
		if (isSpecificGroup && groupComparable.isSpecificGroup) {
			return defaultCompare(groupComparable);
		}

		if (isSpecificGroup) {
			return 1;
		}

		if (groupComparable.isSpecificGroup) {
			return -1;
		}

		// none is a specific group: order by group order, then code, then name using natural order
		return defaultCompare(groupComparable);
	}

	private int defaultCompare(UdGroupComparable groupComparable) {
		// Group order wins when both sides have one; a group without an order sorts after one
		// with an order.
		if (groupOrder != null && groupComparable.groupOrder != null) {
			return Utils.compare(groupOrder, groupComparable.groupOrder);
		}
		if (groupOrder != null || groupComparable.groupOrder != null) {
			return groupOrder == null ? 1 : -1;
		}
		// If either code is empty both sides are compared by name, e.g. codes "A" and "" fall back
		// to names.
		if (StringUtils.isEmptyString(groupCode) || StringUtils.isEmptyString(groupComparable.groupCode)) {
			return StringUtils.compareUsingNaturalOrder(groupName, groupComparable.groupName);
		}
		return StringUtils.compareUsingNaturalOrder(groupCode, groupComparable.groupCode);
	}

}
