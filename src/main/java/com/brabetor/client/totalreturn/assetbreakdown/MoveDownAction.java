/*
 * Swing action that moves the selected asset breakdown slot one step down within its setting. A
 * selection listener stores the slot and updates enablement. A MoSet update listener re-evaluates
 * enablement whenever any slot's POSITION changes. When the action runs, it looks for the
 * same-setting slot with the smallest position above the selected one. If that slot sits exactly
 * one step below, the two swap positions; otherwise only the selected slot's position is
 * incremented, which leaves the other slots untouched.
 */
package com.brabetor.client.totalreturn.assetbreakdown;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.mo.listeners.MoUpdateListener;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.StrictlyGreaterThanFilter;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.functions.assetbreakdown.AssetBreakdownSettingSlotType;
import com.brabetor.resources.IconsResource;

import java.util.Collections;

/**
 * Action that moves allocation setting slot down in slots tree
 */
class MoveDownAction extends CustomAbstractAction {

	/**
	 * Managed object set
	 */
	private final MoSet moSet;

	/**
	 * Selected allocation setting slot
	 */
	private ManagedObject selectedSlotMo;

	/**
	 * Constructor
	 * 
	 * @param moSet Managed object set
	 * @param selectionHandler Handler for user selection	
	 */
	MoveDownAction(MoSet moSet, MoSelectionHandler selectionHandler) {
		this.moSet = moSet;
		putValue(SMALL_ICON, IconsResource.getImageIcon("down.icon"));
		putValue(NAME, ATRResource.getString("tableModels.moveDownButton"));
		putValue(SHORT_DESCRIPTION, ATRResource.getString("tableModels.moveDownButton"));
		putValue(LONG_DESCRIPTION, ATRResource.getString("tableModels.moveDownButton"));
		// Listeners are attached before the first setEnabled, and the action starts disabled until
		// a slot is selected.
		registerListeners(selectionHandler);
		setEnabled(false);
	}

	/**
	 * Register listeners of this action
	 * 
	 * @param selectionHandler Handler of user selection
	 */
	private void registerListeners(MoSelectionHandler selectionHandler) {
		selectionHandler.addListener(AssetBreakdownSettingSlotType.INSTANCE, new MoSingleSelectionListener() {
			@Override
			public void moSelected(ManagedObject assetAllocSettingSlotMo) {
				// shouldEnable takes the slot as an argument and does not read selectedSlotMo, so
				// these two lines can run in either order.
				shouldEnable(assetAllocSettingSlotMo);
				selectedSlotMo = assetAllocSettingSlotMo;
			}
		});
		
		// Fires for updates to every slot in the set, not only the selected one, and passes the
		// updated slot to shouldEnable. Updates to fields other than POSITION are ignored.
		moSet.addUpdateChangeListener(AssetBreakdownSettingSlotType.INSTANCE, new MoUpdateListener() {
			@Override
			public void moUpdated(ManagedObject assetAllocSettingSlotMo, Field field, Object value) {
				if (AssetBreakdownSettingSlotType.POSITION.equals(field)) {
					shouldEnable(assetAllocSettingSlotMo);
				}
			}
			
		});
	}

	/**
	 * Enable / disable action based on the selected slot
	 * 
	 * @param assetAllocSettingSlotMo Selected slot
	 */
	private void shouldEnable(ManagedObject assetAllocSettingSlotMo) {
		// Only a missing slot or a missing position disables the action. There is no upper bound
		// check, so the last slot also stays enabled.
		if(assetAllocSettingSlotMo == null) {
			setEnabled(false);
			return;
		}
		Integer position = assetAllocSettingSlotMo.get(AssetBreakdownSettingSlotType.POSITION);
		if(position == null) {
			setEnabled(false);
			return;
		}
		setEnabled(true);
	}

	@Override
	public void actionPerformed() {
		// Nothing is selected yet, or the selection was cleared.
		if(selectedSlotMo == null) {
			return;
		}
		Integer selectedPosition = selectedSlotMo.get(AssetBreakdownSettingSlotType.POSITION);
		if(selectedPosition == null) {
			return;
		}
		int pos = selectedPosition;
		Integer settingId = selectedSlotMo.get(AssetBreakdownSettingSlotType.ASSET_ALLOCATION_SETTING_ID);
		// Collects the slots of the same setting whose position is strictly greater, which are the
		// candidates for the neighbour directly below.
		MoList next = moSet.getAll(AssetBreakdownSettingSlotType.INSTANCE, new AndFilter(new MoFilter[] {
				new MoFieldFilter(AssetBreakdownSettingSlotType.ASSET_ALLOCATION_SETTING_ID, settingId),
				new StrictlyGreaterThanFilter(AssetBreakdownSettingSlotType.POSITION, pos)
		}));
		// After this sort, the first element is the nearest slot below the selected one.
		Collections.sort(next, new MoFieldComparator(AssetBreakdownSettingSlotType.POSITION, true));
		ManagedObject nextMo = next.getFirstOrNull();
		// The Integer is unboxed, so this is a numeric comparison. For example, at pos 3 a
		// neighbour at 4 triggers a swap, but a nearest neighbour at 6 only moves the selected
		// slot to 4.
		if(next.isEmpty() || nextMo == null || nextMo.<Integer>get(AssetBreakdownSettingSlotType.POSITION) != pos + 1) {
			// No slot directly below
			moSet.update(selectedSlotMo.getKey(), AssetBreakdownSettingSlotType.POSITION, pos + 1);
		} else {
			// The neighbour's position is read before it is overwritten. Each of the two updates
			// below fires the update listener registered above.
			int nextPosition = nextMo.get(AssetBreakdownSettingSlotType.POSITION);
			moSet.update(nextMo.getKey(), AssetBreakdownSettingSlotType.POSITION, selectedPosition);
			moSet.update(selectedSlotMo.getKey(), AssetBreakdownSettingSlotType.POSITION, nextPosition);
		}
	}
}
