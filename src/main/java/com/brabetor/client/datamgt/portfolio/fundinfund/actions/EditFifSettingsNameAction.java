/*
 * Renames the selected fund-in-fund settings name by editing its external name and code.
 * actionPerformed records the selected name and builds two text fields prefilled with its current
 * values. It lays them out in a panel and opens a modal dialog. The dialog's accept step checks
 * the code first and then the name, warning on empty or duplicate values. When the dialog is
 * dismissed without cancel, both values are written to moSet, the parent commits, and the renamed
 * object is selected again. The text fields and the selected object are instance fields shared by
 * the dialog, the validators and the dismiss listener, so actionPerformed must run before any of
 * them.
 */
package com.brabetor.client.datamgt.portfolio.fundinfund.actions;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.ATRDialog;
import com.brabetor.client.datamgt.portfolio.fundinfund.FundInFundSettingsPanel;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUITextField;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.event.DialogDismissEvent;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.mo.utils.MoGuiUtils;
import com.brabetor.metamodel.portfolio.FundInFundSettingsNameType;
import com.brabetor.metamodel.typology.internaltypology.TFundInFundSettingsNameTypeType;
import com.brabetor.resources.IconsResource;

import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

public class EditFifSettingsNameAction extends CustomAbstractAction {
  private final MoSelectionHandler selectionHandler;
  private final MoSet moSet;
  private final FundInFundSettingsPanel parent;
  /**
   * Recreated on each actionPerformed; read by the validators and the dismiss listener.
   */
  private GUITextField settingsCodeTextField;
  private GUITextField settingsNameTextField;
  private final MoDescriptionHandler descriptionHandler;
  /**
   * Captured when the dialog opens, so validation and the update target this object even if the
   * selection changes while the dialog is shown.
   */
  private ManagedObject selectedSettingsNameMo;
  /**
   * Size given to both text fields through JComponentUtils.resizeComponent.
   */
  private static final Dimension MAX_SIZE = new Dimension(200, 20);

  public EditFifSettingsNameAction(final MoSelectionHandler selectionHandler,
      final MoAccess moAccess, final MoSet moSet, final boolean isRightReadOnly,
      final FundInFundSettingsPanel parent) {
    this.selectionHandler = selectionHandler;
    this.descriptionHandler = moAccess.getDescriptionHandler();
    this.moSet = moSet;
    this.parent = parent;
    this.putValue(Action.SMALL_ICON, IconsResource.getImageIcon("button-edit"));
    final String name = ATRResource.getString("button.Rename");
    this.putValue(Action.NAME, name);
    this.putValue(Action.LONG_DESCRIPTION, name + "...");
    this.putValue(Action.SHORT_DESCRIPTION, name + "...");
    // Enabled only while a settings name is selected, and only when rights are not read-only, as
    // in the delete action.
    setEnabled(false);
    if (!isRightReadOnly) {
      selectionHandler.addListener(FundInFundSettingsNameType.INSTANCE,
          (MoSingleSelectionListener) (final ManagedObject mo) -> setEnabled(mo != null));
    }
  }

  @Override
  public void actionPerformed() {
    selectedSettingsNameMo = selectionHandler.getLastSelectedMo(FundInFundSettingsNameType.INSTANCE);
    final String existingName = selectedSettingsNameMo.get(FundInFundSettingsNameType.EXT_NAME);
    final String existingCode = selectedSettingsNameMo.get(FundInFundSettingsNameType.EXT_CODE);
    settingsCodeTextField = new GUITextField();
    // Typed text is capped at the maximum length the metamodel declares for each field.
    settingsCodeTextField.setMaxCharacters(FundInFundSettingsNameType.EXT_CODE.getMaxLength());
    settingsCodeTextField.setName("extCode");
    settingsCodeTextField.setText(existingCode);
    settingsNameTextField = new GUITextField();
    settingsNameTextField.setMaxCharacters(FundInFundSettingsNameType.EXT_NAME.getMaxLength());
    settingsNameTextField.setName("extName");
    settingsNameTextField.setText(existingName);
    // Name row first, then code row; the labels come from the description handler taken from
    // moAccess.
    final JPanel panel = GUIGridPanelBuilder.init()
        .add(descriptionHandler.getName(FundInFundSettingsNameType.EXT_NAME), settingsNameTextField)
        .newRow().add(descriptionHandler.getName(FundInFundSettingsNameType.EXT_CODE), settingsCodeTextField)
        .newRow().getFilledPanel();
    panel.setBorder(new TitledBorder(""));
    JComponentUtils.resizeComponent(settingsNameTextField, MAX_SIZE);
    JComponentUtils.resizeComponent(settingsCodeTextField, MAX_SIZE);
    createDialog(panel);
  }

  private void createDialog(final JPanel panel) {
    // The owner frame is found by walking up from the parent panel; getAncestorOfClass returns
    // null if there is no Frame above it.
    final RenameFifSettingNameDialog dialog = new RenameFifSettingNameDialog(
        (Frame) SwingUtilities.getAncestorOfClass(Frame.class, parent), ATRResource.getString("fifSettingsName.rename"),
        true, 1);
    // A cancelled dismiss changes nothing. Otherwise both fields are written, even if only one was
    // edited.
    dialog.addDialogDismissListener((final DialogDismissEvent evt) -> {
      if (evt.isCancelled()) {
        return;
      }
      moSet.update(selectedSettingsNameMo.getKey(), FundInFundSettingsNameType.EXT_NAME,
          settingsNameTextField.getText());
      moSet.update(selectedSettingsNameMo.getKey(), FundInFundSettingsNameType.EXT_CODE,
          settingsCodeTextField.getText());
      // The order is commit, then rebuild the tree table, then reselect the renamed object through
      // the captured reference.
      parent.commit();
      parent.refreshSettingsNameTreeTable();
      parent.selectSettingsNameInTheTreeTable(selectedSettingsNameMo);
    });
    dialog.getMainContainer().add(panel);
    dialog.setResizable(false);
    dialog.setSize(250, 120);
    dialog.centerFrame();
    dialog.setVisible(true);
  }

  private class RenameFifSettingNameDialog extends ATRDialog {
    private RenameFifSettingNameDialog(final Frame frame, final String title, final boolean modal,
        final int okCancel) {
      super(frame, title, modal, okCancel);
    }

    @Override
    protected boolean accept() {
      // Because of short-circuiting, an invalid code skips the name check, so at most one warning
      // is shown per attempt.
      return !isCodeNotValid() && !isNameNotValid();
    }
  }

  /**
   * An empty or null name is rejected. A static name must be unique among settings names with the
   * same master portfolio. Any other type must be unique across all settings names. Example:
   * renaming a static name to "X" is blocked if another name in the same portfolio is "X", but not
   * if only a name in another portfolio is.
   */
  private boolean isNameNotValid() {
    final String name = settingsNameTextField.getText();
    if ((name == null) || StringUtils.isEmptyString(name)) {
      MoGuiUtils.showWarning(ATRResource.getString("fifSettingsName.MustSupplyAName"), parent);
      return true;
    }
    if (selectedSettingsNameMo.get(FundInFundSettingsNameType.TYPE_ID)
        .equals(TFundInFundSettingsNameTypeType.MO_STATIC.getId())) {
      final MoList settingsNameMos = moSet.getAll(FundInFundSettingsNameType.INSTANCE,
          new AndFilter(
              new MoFieldFilter<>(FundInFundSettingsNameType.MASTER_PORTF_ID,
                  selectedSettingsNameMo.get(FundInFundSettingsNameType.MASTER_PORTF_ID)),
              new MoFieldFilter<>(FundInFundSettingsNameType.EXT_NAME, name)));
      if (containsOtherThanSelected(settingsNameMos)) {
        MoGuiUtils.showWarning(ATRResource.getMessage("fifSettingsName.NameAlreadyExistsInPortfolio"), parent);
        return true;
      }
    } else if (containsOtherThanSelected(moSet.find(FundInFundSettingsNameType.INSTANCE,
        FundInFundSettingsNameType.EXT_NAME, name))) {
      MoGuiUtils.showWarning(ATRResource.getString("fifSettingsName.NameAlreadyExists"), parent);
      return true;
    }
    return false;
  }

  // true if the list holds a settings name other than the one being renamed
  private boolean containsOtherThanSelected(final MoList settingsNameMos) {
    for (final ManagedObject settingsNameMo : settingsNameMos) {
      // Compared with MoUtils.equals, so keeping the current name finds only the selected object
      // and passes.
      if (!MoUtils.equals(settingsNameMo, selectedSettingsNameMo)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Codes must be unique across every settings name, whatever its type or portfolio. One match
   * that is the selected object passes, because the code is unchanged. One match that is another
   * object fails. Two or more matches always fail, since at most one of them can be the selected
   * object.
   */
  private boolean isCodeNotValid() {
    final String code = settingsCodeTextField.getText();
    if ((code == null) || StringUtils.isEmptyString(code)) {
      MoGuiUtils.showWarning(ATRResource.getString("fifSettingsName.MustSupplyACode"), parent);
      return true;
    }
    final MoList settingsNameMos = moSet.find(FundInFundSettingsNameType.INSTANCE,
        FundInFundSettingsNameType.EXT_CODE, code);
    if ((settingsNameMos.size() > 1)
        || ((settingsNameMos.size() == 1) && !MoUtils.equals(settingsNameMos.get(0), selectedSettingsNameMo))) {
      MoGuiUtils.showWarning(ATRResource.getString("fifSettingsName.CodeAlreadyExists"), parent);
      return true;
    }
    return false;
  }
}
