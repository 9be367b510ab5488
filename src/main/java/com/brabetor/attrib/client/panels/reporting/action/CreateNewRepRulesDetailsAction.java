/*
 * Provides the action that creates a rule detail. It stays disabled until a rule whose typology
 * table name is non-empty is selected, or until that field is updated to a non-empty value, and
 * only if the panel is not read-only. When triggered, it shows an OK/Cancel option dialog around a
 * key panel built from the view's MoSet and handlers. On OK the panel commits the chosen keys; in
 * either case the panel's set is then cleared and the dialog disposed.
 */
package com.brabetor.attrib.client.panels.reporting.action;

import com.brabetor.attrib.client.panels.reporting.RepRulesDetailsKeyPanel;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.listeners.MoUpdateListener;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.GUIDialog;
import com.brabetor.gui.GUIResource;
import com.brabetor.gui.action.ActionInfoBuilder;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.reporting.comment.RepRulesDetailsType;
import com.brabetor.metamodel.reporting.comment.RepRulesType;
import com.brabetor.resources.IconsResource;

import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

/**
 * Action d'ajout d'un detail de regle.
 *
 */
public class CreateNewRepRulesDetailsAction extends CustomAbstractAction {

  /** MoSet de la vue.*/
  private final MoSet moSet;
  /** Component parent pour afficher le dialog. */
  private final JComponent parentComponent;
  /**
   * Both handlers are passed to the key panel; the description handler also supplies the type name
   * shown in the dialog title.
   */
  private final MoSelectionHandler selectionHandler;
  private final MoDescriptionHandler descriptionHandler;

  /**
   * Constructeur initialisant l'action.
   *
   * @param aMoSet
   *          MoSet de la vue.
   * @param selectionHandler
   *          MOSelectionHandler de la vue.
   * @param descriptionHandler
   *          MODescriptionHandler de la vue.
   * @param isRightReadOnly
   *          Les droits d'accès isReadOnly du panel.
   * @param parentComponent
   *          Component parent pour afficher le dialog.
   */
  public CreateNewRepRulesDetailsAction(final MoSet aMoSet, MoSelectionHandler selectionHandler,
      MoDescriptionHandler descriptionHandler, final boolean isRightReadOnly, final JComponent parentComponent) {
    super(ActionInfoBuilder.init() //
        .withLabel(ATRResource.getStringWithEllipse("button.New")) //
        .withTooltip(ATRResource.getStringWithEllipse("button.New")) //
        .withHelpDescription(ATRResource.getStringWithEllipse("button.New")) //
        .withIcon(IconsResource.getImageIcon("button-new")) //
        .get());
    this.moSet = aMoSet;
    this.parentComponent = parentComponent;
    this.selectionHandler = selectionHandler;
    this.descriptionHandler = descriptionHandler;

    // Starts disabled because no rule is selected yet; only the two listeners below can enable it.
    setEnabled(false);

    selectionHandler.addListener(RepRulesType.INSTANCE, new MoSingleSelectionListener() {
      @Override
      public void moSelected(final ManagedObject mo) {
        if (mo == null) {
          setEnabled(false);
          return;
        }
        // For example, a rule with an empty typology table name disables the action even when
        // rights allow writing.
        setEnabled(!StringUtils.isEmptyString(mo.get(RepRulesType.TYPOLOGY_TABLE_NAME))
            && !isRightReadOnly);
      }
    });

    aMoSet.addUpdateChangeListener(RepRulesType.INSTANCE, new MoUpdateListener() {

      @Override
      public void moUpdated(ManagedObject mo, Field field, Object newValue) {
        // Updates to any other rule field are ignored, so they never change enablement.
        if (!RepRulesType.TYPOLOGY_TABLE_NAME.equals(field)) {
          return;
        }

        // Same enablement rule as on selection, re-applied when the table name is edited in place.
        if (mo == null) {
          setEnabled(false);
          return;
        }

        setEnabled(!StringUtils.isEmptyString(mo.get(RepRulesType.TYPOLOGY_TABLE_NAME))
            && !isRightReadOnly);
      }

    });

  }

  /**
   * Opens a dialog to choose the combination of keys of the new rule detail.
   */
  @Override
  public void actionPerformed() {

    final RepRulesDetailsKeyPanel keysPanel = new RepRulesDetailsKeyPanel(moSet, selectionHandler,
        descriptionHandler);

    final JOptionPane opt = new JOptionPane(keysPanel, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);

    final JDialog dialog = opt.createDialog(parentComponent, GUIResource.getGuiString("dynamic.Panel-new") + " '"
        + descriptionHandler.getName(RepRulesDetailsType.INSTANCE) + "'");

    dialog.setResizable(true);
    // Width is forced to 400 pixels while the height keeps the value computed when the option pane
    // was packed.
    dialog.setSize(new Dimension(400, dialog.getHeight()));

    // The dialog from createDialog is modal, so this call blocks until the user closes it.
    dialog.setVisible(true);

    final Object returnValue = opt.getValue();
    // Closing the window or pressing Cancel yields no OK value, so only an explicit OK commits the
    // keys.
    if (returnValue != null && Integer.valueOf(JOptionPane.OK_OPTION).equals(returnValue)) {
      try {
        keysPanel.commit();
      } catch (final InvalidCodeException ex) {
        // An invalid code is reported to the user in a detail dialog instead of propagating, so
        // the cleanup below still runs.
        GUIDialog.showMessageDetailDialog(parentComponent, ex.getLocalizedMessage(), ex.getMessage(),
            GUIResource.getGuiString("error"), UIManager.getIcon("OptionPane.errorIcon"));
      }
    }

    // Runs after both OK and Cancel, so temporary objects from the key panel do not remain in its
    // set.
    keysPanel.clearMoSet();
    dialog.dispose();
  }

}
