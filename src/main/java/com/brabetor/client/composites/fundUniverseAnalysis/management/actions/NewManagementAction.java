/*
 * Builds and shows a dialog that creates a new fund universe analysis management object in the
 * shared MoSet. The constructor sets the icon and descriptions and enables the action only for
 * non-read-only rights. It also registers a mode listener that shows or hides the universe type
 * row once a dialog exists. actionPerformed stops if the main panel reports pending modifications;
 * otherwise it builds the name, code, mode and universe type editors, lays them out, clears the
 * table selection and opens the dialog. When the dialog is confirmed, a listener allocates a new
 * id, writes the fields into the MoSet and refreshes the main panel's table.
 */
package com.brabetor.client.composites.fundUniverseAnalysis.management.actions;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.ATRDialog;
import com.brabetor.client.composites.fundUniverseAnalysis.management.FundUniverseAnalysisManagementPanel;
import com.brabetor.client.composites.fundUniverseAnalysis.management.FundUniverseAnalysisManagementUtils;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.event.DialogDismissEvent;
import com.brabetor.gui.event.DialogDismissListener;
import com.brabetor.gui.label.AlertLabel;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.utils.JComboUtils;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.fua.FUAManagementType;
import com.brabetor.metamodel.typology.internaltypology.TFUAModeType;
import com.brabetor.metamodel.typology.internaltypology.TStaticDynamicTypeType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

@SuppressWarnings("serial")
public class NewManagementAction extends CustomAbstractAction {

  private final MoSelectionHandler selectionHandler;
  private final MoSet moSet;
  private final MoAccess moAccess;
  private final FundUniverseAnalysisManagementPanel mainPanel;
  private final MoDescriptionHandler descriptionHandler;

  private JComboBox managementModeComboBox;
  /**
   * Given an initial instance here, then replaced on each actionPerformed; the mode listener reads
   * the field, so it always toggles the current combo.
   */
  private JComboBox universeTypeComboBox = new JComboBox();
  private JLabel universeTypeLabel = new JLabel();
  private JTextField managementNameTextField;
  private JTextField managementCodeTextField;
  private AlertLabel newManagementAlertLabel;
  /**
   * Null until the first createDialog, and the mode listener does nothing while it is null; it
   * keeps pointing at the last dialog after dismissal.
   */
  private ATRDialog dialog;

  public NewManagementAction(MoSelectionHandler selectionHandler, MoAccess moAccess, MoSet moSet, boolean isRightReadOnly,
      FundUniverseAnalysisManagementPanel mainPanel) {
    this.selectionHandler = selectionHandler;
    this.moSet = moSet;
    this.moAccess = moAccess;
    this.descriptionHandler = moAccess.getDescriptionHandler();
    this.mainPanel = mainPanel;

    putValue(SMALL_ICON, IconsResource.getImageIcon("button-new"));
    String description = ATRResource.getString("fund.universe.analysis.management.creation");
    putValue(LONG_DESCRIPTION, description);
    putValue(SHORT_DESCRIPTION, description);
    setEnabled(isRightReadOnly == false);

    // Registered once per action on the handler that actionPerformed also passes to the combo
    // boxes through SelectionChange.Default.
    selectionHandler.addListener(TFUAModeType.INSTANCE, new MoSingleSelectionListener() {
      public void moSelected(ManagedObject universeModeMo) {
        if (universeModeMo == null || dialog == null) {
          return;
        }

        // Universe type is only shown for management mode 2
        boolean isUniverseTypeVisible = IntegerUtils.equals(Integer.valueOf(2), universeModeMo.get(TFUAModeType.ID));
        universeTypeComboBox.setVisible(isUniverseTypeVisible);
        universeTypeLabel.setVisible(isUniverseTypeVisible);
        // Repacks so the dialog grows or shrinks with the shown or hidden universe type row.
        dialog.pack();
      }
    });
  }

  @Override
  public void actionPerformed() {
    // A true result stops the action before any editor or dialog is built.
    if (mainPanel.checkForModification()) {
      return;
    }

    JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);
    managementModeComboBox = editorFactory.getSelectionComboBox(TFUAModeType.EXT_CODE, MoFilter.ALL, false,
        new SelectionChange.Default(TFUAModeType.INSTANCE, selectionHandler));
    // Outsourced mode is preselected, and the universe type row starts hidden below; the row only
    // appears after the listener receives a mode with id 2.
    managementModeComboBox.setSelectedItem(TFUAModeType.MO_OUTSOURCED);
    managementModeComboBox.setName("managementModeComboBox");

    universeTypeComboBox = editorFactory.getSelectionComboBox(TStaticDynamicTypeType.EXT_CODE, MoFilter.ALL, false,
        new SelectionChange.Default(TStaticDynamicTypeType.INSTANCE, selectionHandler));
    universeTypeComboBox.setSelectedItem(TStaticDynamicTypeType.MO_STATIC);
    universeTypeComboBox.setName("universeTypeComboBox");
    universeTypeComboBox.setVisible(false);
    // A new label replaces the field's instance, and the listener acts on this new one.
    universeTypeLabel = new JLabel(descriptionHandler.getName(FUAManagementType.UNIVERSE_TYPE_ID));
    universeTypeLabel.setVisible(false);

    managementNameTextField = new JTextField();
    managementNameTextField.setName("managementNameTextField");
    managementCodeTextField = new JTextField();
    managementCodeTextField.setName("managementCodeTextField");

    newManagementAlertLabel = new AlertLabel();
    newManagementAlertLabel.setName("newManagementAlertLabel");
    JPanel newManagementAlertPanel = new JPanel(new BorderLayout());
    newManagementAlertPanel.add(newManagementAlertLabel, BorderLayout.CENTER);

    JPanel panel = GUIGridPanelBuilder.init()
        .add(descriptionHandler.getName(FUAManagementType.NAME), managementNameTextField).newRow()
        .add(descriptionHandler.getName(FUAManagementType.CODE), managementCodeTextField).newRow()
        .add(descriptionHandler.getName(FUAManagementType.UNIVERSE_HIERACHY_MODE_ID), managementModeComboBox).newRow()
        .add(universeTypeLabel).add(universeTypeComboBox).newRow()
        .add(newManagementAlertPanel, 2).getFilledPanel();

    panel.setBorder(new TitledBorder(""));

    JComponentUtils.resizeComponent(managementNameTextField, new Dimension(250, 20));
    JComponentUtils.resizeComponent(managementCodeTextField, new Dimension(250, 20));
    JComboUtils.resize(managementModeComboBox, moSet);
    JComboUtils.resize(universeTypeComboBox, moSet);
    // The table selection is cleared before the dialog opens.
    mainPanel.clearManagementTableSelection();

    createDialog(panel);
  }

  private void createDialog(JPanel panel) {
    // The parent frame is found among mainPanel's ancestors; the functor supplies the live field
    // text and reports errors in the alert label.
    dialog = new FundUniverseAnalysisManagementUtils.EditManagementDialog((Frame) SwingUtilities.getAncestorOfClass(Frame.class, mainPanel),
        ATRResource.getString("fund.universe.analysis.management.creation"), true, 1,
        new FundUniverseAnalysisManagementUtils.EditManagementDialogFunctor() {
          public MoSet getMoset() {
            return moSet;
          }

          public String getName() {
            return managementNameTextField.getText();
          }

          public String getCode() {
            return managementCodeTextField.getText();
          }

          // Null because the management object does not exist yet; it is created only after a
          // confirmed dismissal.
          public Key getManagementKey() {
            return null;
          }

          public void clearErrorMessage() {
            newManagementAlertLabel.clear();
          }

          public void throwErrorMessage(String message) {
            newManagementAlertLabel.error(message);
          }
        });

    dialog.addDialogDismissListener(new DialogDismissListener() {
      public void dialogDismissed(DialogDismissEvent evt) {
        // A cancelled dialog leaves the MoSet untouched.
        if (evt.isCancelled()) {
          return;
        }
        ManagedObject managementModeMo = (ManagedObject) managementModeComboBox.getSelectedItem();
        ManagedObject universeTypeMo = (ManagedObject) universeTypeComboBox.getSelectedItem();
        // The id comes from moAccess, and the single key built from it identifies the created
        // object for every update below.
        Integer newFUAManagementId = moAccess.getNextId(FUAManagementType.INSTANCE);
        Key fuaManagementKey = KeyBuilder.createSingle(FUAManagementType.INSTANCE, newFUAManagementId);
        // Edition mode is switched on before the object is created and updated, and switched off
        // only after the table refresh.
        mainPanel.setInEditionMode(true);
        moSet.create(fuaManagementKey);
        moSet.update(fuaManagementKey, FUAManagementType.NAME, managementNameTextField.getText());
        moSet.update(fuaManagementKey, FUAManagementType.CODE, managementCodeTextField.getText());
        Integer modeId = managementModeMo.get(TFUAModeType.ID);
        moSet.update(fuaManagementKey, FUAManagementType.UNIVERSE_HIERACHY_MODE_ID, modeId);
        Integer universeTypeId = universeTypeMo.get(TStaticDynamicTypeType.ID);
        // With mode 1 the combo's type is ignored and -1 is stored; for example, mode 1 with
        // static selected stores -1, while any other mode stores the selected type's id even when
        // the row is hidden.
        if (IntegerUtils.equals(Integer.valueOf(1), modeId)) {
          universeTypeId = -1;
        }
        moSet.update(fuaManagementKey, FUAManagementType.UNIVERSE_TYPE_ID, universeTypeId);
        mainPanel.refreshManagementTable();
        mainPanel.setInEditionMode(false);
      }
    });
    // The panel is added before pack so the dialog is sized to its content, then centered and
    // shown.
    dialog.getMainContainer().add(panel);
    dialog.setResizable(false);
    dialog.pack();
    dialog.centerFrame();
    dialog.setVisible(true);
  }

}
