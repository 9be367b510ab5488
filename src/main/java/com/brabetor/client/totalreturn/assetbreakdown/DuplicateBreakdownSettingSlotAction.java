/*
 * Swing action that copies the selected asset breakdown setting slot into a new slot with a fresh
 * ID in the same MoSet. Two inner selection listeners record the selected slot and the selected
 * setting, and each recomputes whether the action is enabled. When the action runs, it builds a
 * key from the next free slot ID, creates the object and then copies the slot's fields one by one.
 * The only field not copied is the position, which becomes one past the highest position among
 * slots of the same setting, so the copy lands at the end of that setting's list.
 */
package com.brabetor.client.totalreturn.assetbreakdown;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSorter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.functions.assetbreakdown.AssetBreakdownSettingSlotType;
import com.brabetor.metamodel.functions.assetbreakdown.AssetBreakdownSettingType;
import com.brabetor.resources.IconsResource;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * Action that allows for duplication of the selected allocation setting slot
 */
class DuplicateBreakdownSettingSlotAction extends AbstractAction {


	/**
	 * Selected asset breakdown setting slot
	 */
	private ManagedObject assetBreakdownSettingSlot;

	/**
	 * Last selected setting; it only gates enablement and is never read when the copy is made.
	 */
	private ManagedObject assetBreakdownSetting;

	private final MoSet moSet;

	private final MoAccess moAccess;

	/**
	 * When true, the enablement check always fails, so the action stays disabled whatever is
	 * selected.
	 */
	private final boolean isRightReadOnly;

/**
	 * 
	 * @param moSet Managed object set the duplicated slot is created in
	 * @param moAccess Access used for the next slot ID and the type description
	 * @param selectionHandler Handler for the user selection in the table
	 * @param isRightReadOnly Whether the user only has read access
	 */
	DuplicateBreakdownSettingSlotAction(
			MoSet moSet,
			MoAccess moAccess,
			MoSelectionHandler selectionHandler, boolean isRightReadOnly) {
		// The name is empty, so the button is identified by the tooltip and icon set below.
		super("");
		this.moAccess = moAccess;
		this.isRightReadOnly = isRightReadOnly;
		// Stays disabled until both listeners have reported a non-null selection.
		setEnabled(false);
		putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("button.Duplicate") + " " + moAccess.getDescriptionHandler().getName(AssetBreakdownSettingSlotType.INSTANCE));
		putValue(Action.SMALL_ICON, IconsResource.getImageIcon("copy.icon"));
		// Slot and setting selections arrive through separate listeners, and each stores its own
		// field before recomputing enablement.
		selectionHandler.addListener(AssetBreakdownSettingSlotType.INSTANCE, new AllocationSettingSlotMoSelectionListener());
		selectionHandler.addListener(AssetBreakdownSettingType.INSTANCE, new GroupMoSelectionListener());
		this.moSet = moSet;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The copy reads every value from this single slot, captured when the action fires.
		ManagedObject assetAllocSettingSlotToCopy = assetBreakdownSettingSlot;

		// The returned ID becomes SLOT_ID of the new key, so the copy never shares a key with its
		// source.
		Integer sharePerfSettingSlotId = moAccess.getNextId(AssetBreakdownSettingSlotType.INSTANCE, 1);
		Key assetAllocSettingSlotKey = KeyBuilder.init(AssetBreakdownSettingSlotType.INSTANCE).set(AssetBreakdownSettingSlotType.SLOT_ID, sharePerfSettingSlotId).getKey();

		// The object must exist before the updates below, because each update addresses this key.
		moSet.create(assetAllocSettingSlotKey);

		// Fields are copied explicitly; any slot field not listed here keeps whatever value create
		// gave it.
		moSet.update(assetAllocSettingSlotKey, AssetBreakdownSettingSlotType.AGGREGATED_BUCKET_COUNT, assetAllocSettingSlotToCopy.get(AssetBreakdownSettingSlotType.AGGREGATED_BUCKET_COUNT));
		moSet.update(assetAllocSettingSlotKey, AssetBreakdownSettingSlotType.ASSET_ALLOCATION_SETTING_ID, assetAllocSettingSlotToCopy.get(AssetBreakdownSettingSlotType.ASSET_ALLOCATION_SETTING_ID));
		moSet.update(assetAllocSettingSlotKey, AssetBreakdownSettingSlotType.ASSET_BREAKDOWN_TYPE, assetAllocSettingSlotToCopy.get(AssetBreakdownSettingSlotType.ASSET_BREAKDOWN_TYPE));
		moSet.update(assetAllocSettingSlotKey, AssetBreakdownSettingSlotType.CASH_INCLUDED, assetAllocSettingSlotToCopy.get(AssetBreakdownSettingSlotType.CASH_INCLUDED));
		moSet.update(assetAllocSettingSlotKey, AssetBreakdownSettingSlotType.DISPLAYED_BUCKET_COUNT, assetAllocSettingSlotToCopy.get(AssetBreakdownSettingSlotType.DISPLAYED_BUCKET_COUNT));
		moSet.update(assetAllocSettingSlotKey, AssetBreakdownSettingSlotType.IS_EXTERNAL, assetAllocSettingSlotToCopy.get(AssetBreakdownSettingSlotType.IS_EXTERNAL));
		moSet.update(assetAllocSettingSlotKey, AssetBreakdownSettingSlotType.PORTF_CONFIG_ID, assetAllocSettingSlotToCopy.get(AssetBreakdownSettingSlotType.PORTF_CONFIG_ID));
		moSet.update(assetAllocSettingSlotKey, AssetBreakdownSettingSlotType.SEGMENT_ID, assetAllocSettingSlotToCopy.get(AssetBreakdownSettingSlotType.SEGMENT_ID));
		moSet.update(assetAllocSettingSlotKey, AssetBreakdownSettingSlotType.SEGMENTATION_LEVEL, assetAllocSettingSlotToCopy.get(AssetBreakdownSettingSlotType.SEGMENTATION_LEVEL));
		moSet.update(assetAllocSettingSlotKey, AssetBreakdownSettingSlotType.SLOT_NAME_ID, assetAllocSettingSlotToCopy.get(AssetBreakdownSettingSlotType.SLOT_NAME_ID));
		// Position is derived rather than copied. For example, if the setting's slots sit at 1, 2
		// and 5, the duplicate gets 6. By this point ASSET_ALLOCATION_SETTING_ID has already been
		// set on the new slot, so the new slot is also among the slots being looked up.
		moSet.update(assetAllocSettingSlotKey, AssetBreakdownSettingSlotType.POSITION, getPositionForDuplicatedSlot(assetAllocSettingSlotToCopy.get(AssetBreakdownSettingSlotType.ASSET_ALLOCATION_SETTING_ID)));
		moSet.update(assetAllocSettingSlotKey, AssetBreakdownSettingSlotType.IS_FUND_SPLIT, assetAllocSettingSlotToCopy.get(AssetBreakdownSettingSlotType.IS_FUND_SPLIT));
		moSet.update(assetAllocSettingSlotKey, AssetBreakdownSettingSlotType.OTHER_BUCKET_ID, assetAllocSettingSlotToCopy.get(AssetBreakdownSettingSlotType.OTHER_BUCKET_ID));
		moSet.update(assetAllocSettingSlotKey, AssetBreakdownSettingSlotType.ALL_LANGUAGES, assetAllocSettingSlotToCopy.get(AssetBreakdownSettingSlotType.ALL_LANGUAGES));
		moSet.update(assetAllocSettingSlotKey, AssetBreakdownSettingSlotType.HEAD_STOCK_ANALYSIS, assetAllocSettingSlotToCopy.get(AssetBreakdownSettingSlotType.HEAD_STOCK_ANALYSIS));
	}

	/**
	 * Get position for new slot
	 * 
	 * @param settingId ID of setting
	 */
	private int getPositionForDuplicatedSlot(Integer settingId) {
		// Restricts the lookup to slots of the given setting, so positions of other settings do
		// not count.
		MoList allSlotMos = moSet.getAll(AssetBreakdownSettingSlotType.INSTANCE, new MoFieldFilter(AssetBreakdownSettingSlotType.ASSET_ALLOCATION_SETTING_ID, settingId));
		// After sorting by POSITION, the last element carries the highest position, or the result
		// is null when the setting has no slots.
		ManagedObject lastSlotMo = allSlotMos.sort(MoSorter.initWithField(AssetBreakdownSettingSlotType.POSITION)).getLastOrNull();
		// Starting from 0 makes an empty setting yield position 1.
		int lastPosition = 0;
		if (lastSlotMo != null) {
			lastPosition = lastSlotMo.get(AssetBreakdownSettingSlotType.POSITION);
		}
		return lastPosition + 1;
	}

	/**
	 * Tracks the selected slot; a null selection disables the action.
	 */
	private class AllocationSettingSlotMoSelectionListener implements MoSingleSelectionListener {
		@Override
		public void moSelected(ManagedObject mo) {
			assetBreakdownSettingSlot = mo;
			// All three conditions must hold, so clearing either selection or having read-only
			// rights disables the button.
			setEnabled(assetBreakdownSettingSlot != null && assetBreakdownSetting != null && !isRightReadOnly);
		}
	}

	/**
	 * Tracks the selected setting, which is the group the slots belong to; the slot listener uses
	 * the same enablement rule.
	 */
	private class GroupMoSelectionListener implements MoSingleSelectionListener {
		@Override
		public void moSelected(ManagedObject mo) {
			assetBreakdownSetting = mo;
			setEnabled(assetBreakdownSettingSlot != null && assetBreakdownSetting != null && !isRightReadOnly);
		}
	}

}
