/*
 * Deletes the fund-in-fund settings name selected in the panel, once the user confirms. The action
 * is enabled only while a settings name is selected, and never when rights are read-only. On
 * confirm, it refuses the delete if any benchmark link points at the name. Otherwise it deletes
 * the name's dependent rows: all settings rows for a static name, applied at once, or the first
 * dynamic settings row for any other type. It then deletes the name and applies again, passing the
 * panel's tree-table refresh as the callback.
 */
package com.brabetor.client.datamgt.portfolio.fundinfund.actions;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.datamgt.portfolio.fundinfund.FundInFundSettingsPanel;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.interfaces.datamgt.operations.portfolio.FundInFundStructureType;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.FundInFundDynamicSettingsType;
import com.brabetor.metamodel.portfolio.FundInFundSettingsNameType;
import com.brabetor.metamodel.portfolio.FundInFundSettingsType;
import com.brabetor.metamodel.typology.internaltypology.TFundInFundSettingsNameTypeType;
import com.brabetor.resources.IconsResource;

import javax.swing.Action;
import javax.swing.JOptionPane;

public class DeleteFifSettingsNameAction extends CustomAbstractAction {
  private final MoSelectionHandler selectionHandler;
  private final MoAccess moAccess;
  private final MoSet moSet;
  private final FundInFundSettingsPanel parent;

  public DeleteFifSettingsNameAction(final MoSelectionHandler selectionHandler,
      final MoAccess moAccess, final MoSet moSet, final boolean isRightReadOnly,
      final FundInFundSettingsPanel parent) {
    super();
    this.selectionHandler = selectionHandler;
    this.moAccess = moAccess;
    this.moSet = moSet;
    this.parent = parent;
    putValue(Action.SMALL_ICON, IconsResource.getImageIcon("button-delete"));
    final String name = ATRResource.getString("button.delete");
    putValue(Action.NAME, name);
    putValue(Action.LONG_DESCRIPTION, name);
    putValue(Action.SHORT_DESCRIPTION, name);
    // Starts disabled. With read-only rights no listener is registered, so the action stays
    // disabled for good.
    setEnabled(false);
    if (!isRightReadOnly) {
      // Runs on each selection change of a settings name: a non-null selection enables the action,
      // and a cleared selection disables it again.
      selectionHandler.addListener(FundInFundSettingsNameType.INSTANCE,
          (MoSingleSelectionListener) (final ManagedObject mo) -> setEnabled(mo != null));
    }
  }

  @Override
  public void actionPerformed() {
    // Any answer other than OK, including closing the dialog, returns before anything in moSet is
    // touched.
    final int ret = JOptionPane.showConfirmDialog(parent,
        ATRResource.getString("fifSettingsName.delete.warn"), ATRResource.getString("fifSettingsName.delete"),
        JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
    if (JOptionPane.OK_OPTION != ret) {
      return;
    }
    // refuse if benchmarks are linked, else remove the settings or dynamic settings, then the settings name
    final ManagedObject settingsNameMo = selectionHandler
        .getLastSelectedMo(FundInFundSettingsNameType.INSTANCE);
    // The action is enabled only with a selection, so the selected name is expected here; its id
    // keys all three lookups below.
    final Integer settingsNameId = settingsNameMo.get(FundInFundSettingsNameType.ID);
    final MoList aTTRLinkAttrPtfBenchMos = moSet.find(ATTRLinkAttrPtfBenchType.INSTANCE,
        ATTRLinkAttrPtfBenchType.FIF_SETTINGS_NAME_ID, settingsNameId);
    // A single linked benchmark is enough to block the delete. Nothing has been deleted yet, so
    // moSet is left as it was.
    if (aTTRLinkAttrPtfBenchMos.isNotEmpty()) {
      JOptionPane.showMessageDialog(parent, ATRResource.getString("fifSettingsName.delete.error"),
          ATRResource.getString("error"), JOptionPane.ERROR_MESSAGE);
      return;
    }
    // The constant's id is the receiver of equals, so a name with a null type id takes the dynamic
    // branch.
    if (TFundInFundSettingsNameTypeType.MO_STATIC.getId()
        .equals(settingsNameMo.get(FundInFundSettingsNameType.TYPE_ID))) {
      final MoList settingsMos = moSet.find(FundInFundSettingsType.INSTANCE,
          FundInFundSettingsType.FIF_SETTINGS_NAME_ID, settingsNameId);
      // A static name can own several settings rows, and each is deleted by its key.
      for (final ManagedObject settingMo : settingsMos) {
        moSet.delete(settingMo.getKey());
      }
      // apply the deletion of the settings before removing the name
      moAccess.applyChanges(moSet, AuditCommentFunctor.DEFAULT, FundInFundStructureType.INSTANCE);
    } else {
      // For a non-static name only the first matching dynamic settings row is deleted; if there is
      // none, only the name itself is removed.
      final MoList settingsMos = moSet.find(FundInFundDynamicSettingsType.INSTANCE,
          FundInFundDynamicSettingsType.FIF_SETTINGS_NAME_ID, settingsNameId);
      final ManagedObject dynamicSettingMo = settingsMos.getFirstOrNull();
      if (dynamicSettingMo != null) {
        moSet.delete(dynamicSettingMo.getKey());
      }
    }
    // The name is deleted after its dependents. The second applyChanges passes the panel refresh
    // lambda where the first call passed the default audit comment functor.
    moSet.delete(settingsNameMo.getKey());
    // save
    moAccess.applyChanges(moSet, () -> parent.refreshSettingsNameTreeTable(),
        FundInFundStructureType.INSTANCE);
  }
}
