package com.brabetor.checks.functions.assetallocation;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.checks.AbstractMoCheck;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.metamodel.functions.assetbreakdown.AssetBreakdownSettingSlotType;
import com.brabetor.metamodel.functions.assetbreakdown.AssetBreakdownSettingType;

import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

/**
 * Checks slots position unicity inside a setting.<br>
 * <br>
 * Applied to
 * <ul>
 * <li>{@link AssetBreakdownSettingType}</li>
 * </ul>
 * <br>
 * Checks
 * <ul>
 * <li>{@link AssetBreakdownSettingSlotType#POSITION} : should be unique
 * inside a setting</li>
 * </ul>
 * 
 * @see AssetBreakdownSettingType
 * @see AssetBreakdownSettingSlotType
 */
public class SettingSlotPositionUnicityCheck extends AbstractMoCheck {

	/**
	 * Constructor
	 */
	public SettingSlotPositionUnicityCheck() {
		super(AssetBreakdownSettingType.INSTANCE);
	}

	/**
	 * @see com.brabetor.core.mo.checks.AbstractMoCheck#getOtherExpectedTypes()
	 */
	public ObjectType[] getOtherExpectedTypes() {
		return new ObjectType[] { AssetBreakdownSettingSlotType.INSTANCE };
	}

	/**
	 * @see MoCheck#process
	 */
	public void process(ManagedObject setting, Date beginDate, Date endDate,
			ReadOnlyMoSet source, QueryBuilderFactory queryBuilderFactory,
			MoReport report) {
		checkSlots(setting, source, report);
	}

	// //////////////////////////
	// Internal logic /////////
	// //////////////////////////

	// Check all the slots of the setting
	private void checkSlots(ManagedObject setting, ReadOnlyMoSet source,
			MoReport report) {
		// Holds positions of slots already visited, so the first slot seen with a given position
		// passes and every later slot sharing it is reported.
		HashSet<Integer> positions = new HashSet<Integer>();
		List<ManagedObject> slots = getUnsortedSlots(setting, source);
		// Sorting by SLOT_ID ascending makes the result deterministic: the slot with the lowest id
		// keeps the position and the higher ids get the error. Without the sort, which slot is
		// flagged would depend on the order returned by the set.
		Collections.sort(slots, new MoFieldComparator(
				AssetBreakdownSettingSlotType.SLOT_ID, true));
		for (ManagedObject slot : slots) {
			Integer position = slot
					.get(AssetBreakdownSettingSlotType.POSITION);
			// A null position is stored like any other value, so two slots both without a position
			// are reported as duplicates.
			if (positions.contains(position))
				report.addMessage(slot.getKey(),
						AssetBreakdownSettingSlotType.POSITION, Message
								.error("msg.assetallocation.slotsWithSamePosition"));
			positions.add(position);
		}
	}

	// Select slots relative to the current setting
	private List<ManagedObject> getUnsortedSlots(ManagedObject setting,
			ReadOnlyMoSet moSet) {
		// Only slots whose setting id equals the setting's ID are considered; the returned list is
		// sorted in place by the caller.
		return moSet
				.getAll(
						AssetBreakdownSettingSlotType.INSTANCE,
						new MoFieldFilter(
								AssetBreakdownSettingSlotType.ASSET_ALLOCATION_SETTING_ID,
								setting.get(AssetBreakdownSettingType.ID)));
	}

}
// vim: set et nowrap sw=4 sts=4 ts=4 :
