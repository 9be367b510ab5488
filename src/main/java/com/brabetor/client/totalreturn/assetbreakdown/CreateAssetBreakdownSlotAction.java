/*
 * Adds a slot to the asset breakdown setting currently selected. The action listens for setting
 * selections and is enabled only when exactly one setting is selected and the user's right is not
 * read-only; a multiple selection disables it. When run, it takes the next slot id from moAccess,
 * creates the slot in the shared MoSet and links it to the setting. It then places the slot after
 * the setting's highest existing position.
 */
package com.brabetor.client.totalreturn.assetbreakdown;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.metamodel.functions.assetbreakdown.AssetBreakdownSettingSlotType;
import com.brabetor.metamodel.functions.assetbreakdown.AssetBreakdownSettingType;
import com.brabetor.resources.IconsResource;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * An Action to add a slot to the selected asset breakdown setting.
 * @note disabled if no setting is selected
 */
class CreateAssetBreakdownSlotAction extends AbstractAction implements MoSelectionListener {

  /**
   * Updated by moSelected and read by actionPerformed; null whenever no single setting is
   * selected.
   */
  private ManagedObject selectedSetting;
  private final MoSet moSet;
  private final MoAccess moAccess;
  private final boolean isRightReadOnly;

  CreateAssetBreakdownSlotAction(MoSet moSet, MoAccess moAccess, MoSelectionHandler selectionHandler, boolean isRightReadOnly) {
    // An empty name leaves only the icon and tooltip to label the action.
    super("");
    this.moAccess = moAccess;
    this.isRightReadOnly = isRightReadOnly;
    // Starts disabled, because no setting has been reported selected yet.
    setEnabled(false);
    putValue(SHORT_DESCRIPTION, ATRResource.getString("button.New") + " " + moAccess.getDescriptionHandler()
            .getName(AssetBreakdownSettingSlotType.INSTANCE));
    putValue(SMALL_ICON, IconsResource.getImageIcon("button-new"));

    // Registering for setting selections is what drives moSelected and the enabled state.
    selectionHandler.addListener(AssetBreakdownSettingType.INSTANCE, this);
    this.moSet = moSet;
  }

  @Override
  public void moSelected(ManagedObject setting) {
    selectedSetting = setting;
    // With read-only rights the action stays disabled even when a setting is selected.
    setEnabled(setting != null && !isRightReadOnly);
  }

  @Override
  public void mosSelected(ManagedObject[] mos) {
    // A multiple selection is treated like no selection: the stored setting is cleared and the
    // action is disabled.
    moSelected(null);
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    Key slotKey = KeyBuilder.init(AssetBreakdownSettingSlotType.INSTANCE).set(AssetBreakdownSettingSlotType.SLOT_ID,
            moAccess.getNextId(AssetBreakdownSettingSlotType.INSTANCE, 1)).getKey();

    moSet.create(slotKey);
    Integer settingId = selectedSetting.get(AssetBreakdownSettingType.ID);
    moSet.update(slotKey, AssetBreakdownSettingSlotType.ASSET_ALLOCATION_SETTING_ID, settingId);

    // The slot is linked to the setting before this lookup, so the list may already contain the
    // new slot.
    MoList existingSlotMos = AssetBreakdownMoUtils.getSlotsForSetting(moSet, settingId);
    Integer max = MoUtils.getMax(existingSlotMos, AssetBreakdownSettingSlotType.POSITION);
    // The new position is one past the highest existing position; for example, positions 1, 2 and
    // 5 give 6. When getMax yields null, the slot starts at position 1.
    Integer newValue = max != null ? max + 1 : 1;
    moSet.update(slotKey, AssetBreakdownSettingSlotType.POSITION, newValue);
  }
}
