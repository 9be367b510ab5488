/*
 * Asks the user for a name and creates a new asset breakdown setting with that name in the shared
 * MoSet. AssetBreakdownMoUtils.askForNewSettingName shows the prompt relative to the parent
 * component, and a null answer creates nothing. The new setting gets its ID from
 * moAccess.getNextId, is created under that key and then receives its NAME.
 */
package com.brabetor.client.totalreturn.assetbreakdown;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.metamodel.functions.assetbreakdown.AssetBreakdownSettingType;
import com.brabetor.resources.IconsResource;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;

class CreateAssetBreakdownSettingAction extends AbstractAction {

  private final JComponent parentComponent;
  private final MoSet moSet;
  private final MoAccess moAccess;

  CreateAssetBreakdownSettingAction(JComponent parentComponent, MoSet moSet, MoAccess moAccess) {
    this.parentComponent = parentComponent;
    this.moSet = moSet;
    this.moAccess = moAccess;
    // The action carries only an icon and a tooltip built from the resource text with "..."
    // appended, hinting that a prompt follows.
    putValue(SMALL_ICON, IconsResource.getImageIcon("button-new"));
    putValue(SHORT_DESCRIPTION, ATRResource.getString("button.New") + "...");
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    String name = AssetBreakdownMoUtils.askForNewSettingName(moSet, parentComponent, null);
    // A null name, meaning the prompt gave no name, leaves the set untouched.
    if (name != null) {
      createSetting(name);
    }
  }

  /**
   * The object must be created under its key before update can set its NAME, because update
   * addresses an existing key.
   */
  private void createSetting(final String settingName) {
    Key key = KeyBuilder.init(AssetBreakdownSettingType.INSTANCE)
            .set(AssetBreakdownSettingType.ID, moAccess.getNextId(AssetBreakdownSettingType.INSTANCE, 1)).getKey();
    moSet.create(key);
    moSet.update(key, AssetBreakdownSettingType.NAME, settingName);
  }
}
