/*
 * Swing action that moves the selected asset breakdown slot one step up within its setting,
 * mirroring the move-down action. A selection listener stores the slot, and a MoSet update
 * listener re-evaluates enablement whenever any slot's POSITION changes. Enablement requires a
 * position greater than 1. When the action runs, it finds the same-setting slot with the largest
 * position below the selected one. The two slots swap positions if that neighbour is exactly one
 * step lower; otherwise only the selected slot's position is decremented.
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
import com.brabetor.core.mo.utils.filter.StrictlyLesserThanFilter;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.functions.assetbreakdown.AssetBreakdownSettingSlotType;
import com.brabetor.resources.IconsResource;

import java.util.Collections;

/**
 * Action that moves allocation setting slot up in slots tree
 */
class MoveUpAction extends CustomAbstractAction {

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
	MoveUpAction(MoSet moSet, MoSelectionHandler selectionHandler) {
		this.moSet = moSet;
		putValue(SMALL_ICON, IconsResource.getImageIcon("up.icon"));
		putValue(NAME, ATRResource.getString("tableModels.moveUpButton"));
		putValue(SHORT_DESCRIPTION, ATRResource.getString("tableModels.moveUpButton"));
		putValue(LONG_DESCRIPTION, ATRResource.getString("tableModels.moveUpButton"));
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
				// shouldEnable does not read selectedSlotMo, so the order of these two lines does
				// not affect the result.
				shouldEnable(assetAllocSettingSlotMo);
				selectedSlotMo = assetAllocSettingSlotMo;
			}
		});
		
		// Listens to position changes of every slot in the set and passes the changed slot to
		// shouldEnable. Changes to fields other than POSITION are ignored.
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
		if(assetAllocSettingSlotMo == null) {
			setEnabled(false);
			return;
		}
		Integer position = assetAllocSettingSlotMo.get(AssetBreakdownSettingSlotType.POSITION);
		if(position == null) {
			setEnabled(false);
			return;
		}
		// Position 1 is treated as the top, so a slot at 1 disables the action and a slot at 2
		// enables it.
		setEnabled(position > 1);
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
		// Repeats the enablement rule, so a slot already at position 1 is left unchanged even if
		// the action is invoked directly.
		if(pos <= 1) {
			return;
		}
		Integer settingId = selectedSlotMo.get(AssetBreakdownSettingSlotType.ASSET_ALLOCATION_SETTING_ID);
		// Collects the slots of the same setting whose position is strictly smaller, which are the
		// candidates for the neighbour directly above.
		MoList previous = moSet.getAll(AssetBreakdownSettingSlotType.INSTANCE, new AndFilter(new MoFilter[] {
				new MoFieldFilter(AssetBreakdownSettingSlotType.ASSET_ALLOCATION_SETTING_ID, settingId),
				new StrictlyLesserThanFilter(AssetBreakdownSettingSlotType.POSITION, pos)
		}));
		// The false flag orders the list so that the first element is the nearest slot above, the
		// one with the largest smaller position.
		Collections.sort(previous, new MoFieldComparator(AssetBreakdownSettingSlotType.POSITION, false));
		ManagedObject previousMo = previous.getFirstOrNull();
		// Unboxed numeric comparison. For example, at pos 5 a neighbour at 4 triggers a swap,
		// while a nearest neighbour at 2 only moves the selected slot to 4.
		if(previous.isEmpty() || previousMo == null || previousMo.<Integer>get(AssetBreakdownSettingSlotType.POSITION) != pos - 1) {
			// No slot directly above
			moSet.update(selectedSlotMo.getKey(), AssetBreakdownSettingSlotType.POSITION, pos - 1);
		} else {
			// Read before the neighbour is overwritten. The neighbour takes the selected slot's
			// old position first, then the selected slot takes the neighbour's.
			int previousPosition = previousMo.get(AssetBreakdownSettingSlotType.POSITION);
			moSet.update(previousMo.getKey(), AssetBreakdownSettingSlotType.POSITION, selectedPosition);
			moSet.update(selectedSlotMo.getKey(), AssetBreakdownSettingSlotType.POSITION, previousPosition);
		}
	}
}
