/*
 * Deletes the return setting that was selected last in the shared selection handler. It refuses,
 * with an error dialog, when any composite result refers to the setting's id. Otherwise it looks
 * up the composites associated with the setting and asks for confirmation: a GroupPanel listing
 * those composites when there are any, or a plain warning question when there are none. Only a Yes
 * answer deletes the object from the panel context's MoSet, and the table is refreshed in every
 * case except a missing selection or a refusal.
 */
package com.brabetor.client.composites.gips.settings.returnsetting;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.metamodel.gips.CompositeReturnSettingAssocType;
import com.brabetor.metamodel.gips.CompositeReturnSettingXmlType;
import com.brabetor.metamodel.gips.GipsCompositeResultType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.resources.IconsResource;

import java.awt.Component;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

class DeleteAction extends CustomAbstractAction
{
  private static final ImageIcon NEW_ICON = IconsResource.getImageIcon("button-delete");

  private final Component parent;
  private final MoSet moSet;
  private final MoAccess moAccess;
  private final JMoTable table;
  private final MoSelectionHandler selectionHandler;
  private final MoDescriptionHandler descriptionHandler;

  DeleteAction(final Component parent, final JMoTable table, final MoPanelContext panelContext)
  {
    this.parent = parent;
    this.moSet = panelContext.getMoSet();
    this.moAccess = panelContext.getMoAccess();
    this.selectionHandler = panelContext.getSelectionHandler();
    this.descriptionHandler = panelContext.getDescriptionHandler();
    this.table = table;
    this.putValue(AbstractAction.NAME, ATRResource.getString("button.delete"));
    this.putValue(AbstractAction.SMALL_ICON, NEW_ICON);
    this.putValue(AbstractAction.SHORT_DESCRIPTION, ATRResource.getString("button.delete"));
    this.putValue(AbstractAction.LONG_DESCRIPTION, ATRResource.getString("button.delete"));
    // The action starts disabled. In a read-only context no selection listener is registered, so
    // it stays off.
    this.setEnabled(false);

    if (!panelContext.isReadOnly())
    {
      this.selectionHandler.addListener(CompositeReturnSettingXmlType.INSTANCE, new MoSelectionListener()
      {
        public void moSelected(final ManagedObject mo)
        {
          // A single selection enables the action when it is non-null, and a multi-selection when
          // it holds at least one object.
          setEnabled(mo != null);
        }

        public void mosSelected(final ManagedObject[] mos)
        {
          setEnabled(mos != null && mos.length > 0);
        }
      });
    }
  }

  public void actionPerformed()
  {
    // Even with several rows selected, only the last selected setting is deleted.
    final ManagedObject settingToDeleteMo = this.selectionHandler.getLastSelectedMo(CompositeReturnSettingXmlType.INSTANCE);
    if (settingToDeleteMo == null)
    {
      return;
    }

    // A setting used in a Composite Result cannot be deleted
    final MoList compositeResultAssociatedToSettingMos = this.moAccess.startQuery(GipsCompositeResultType.INSTANCE,
        Constraints.equal(GipsCompositeResultType.RETURN_SETTING, settingToDeleteMo.get(CompositeReturnSettingXmlType.ID)))
        .setMaxRowCount(1).execute();

    // The query is capped at one row because a single referencing composite result is enough to
    // refuse the deletion.
    if (compositeResultAssociatedToSettingMos.isNotEmpty())
    {
      final String settingName = settingToDeleteMo.get(CompositeReturnSettingXmlType.NAME);
      MessageDialog.showMessageErrorDialog(this.parent, ATRResource.getString("setting.deletion"),
          ATRResource.getMessage("gips.composite.return.setting.used", settingName));
      return;
    }

    // Check if setting has composite associations before actual deletion
    boolean allowDeletion;
    // The deduplicated COMPOSITE_ID values of these association objects select the portfolios
    // whose name and code fill the dialog's table.
    final MoList assocWithCompositeMos = CompositeReturnSettingsPanel.getAssociatedCompositeMos(this.moAccess, settingToDeleteMo);

    if (assocWithCompositeMos.isNotEmpty())
    {
      final MoList compositeMos = this.moAccess.startQuery(PortfolioType.INSTANCE,
      Constraints.in(PortfolioType.ID, assocWithCompositeMos.getUniqueValues(CompositeReturnSettingAssocType.COMPOSITE_ID)))
      .select(PortfolioType.NAME).select(PortfolioType.CODE).execute();

      final JPanel panel = ComponentProvider.getGroupPanel(compositeMos, this.descriptionHandler);
      final JOptionPane optionPane = new JOptionPane(panel, JOptionPane.PLAIN_MESSAGE, JOptionPane.YES_NO_OPTION);
      final JDialog dialog = optionPane.createDialog(this.parent, ATRResource.getString("setting.deletion"));
      dialog.setVisible(true);
      // createDialog returns a modal dialog, so setVisible blocks until the user answers. Closing
      // the window without clicking leaves a value other than YES_OPTION, which counts as No.
      dialog.dispose();
      allowDeletion = Integer.valueOf(JOptionPane.YES_OPTION).equals(optionPane.getValue());
    }
    else
    {
      final String confirmMessage = "do.you.really.want.to.delete.it";
      final String message = ATRResource.getString(confirmMessage);
      final int optionPaneValue = JOptionPane.showConfirmDialog(this.parent, message, ATRResource.getString("setting.deletion"), JOptionPane.YES_NO_OPTION,
          JOptionPane.WARNING_MESSAGE);
      // showConfirmDialog returns a primitive int, which is boxed here for the same YES_OPTION
      // comparison as the other branch.
      allowDeletion = Integer.valueOf(JOptionPane.YES_OPTION).equals(optionPaneValue);
    }

    if (allowDeletion)
    {
      this.moSet.delete(settingToDeleteMo.getKey());
    }
    // The refresh runs whether or not the user confirmed.
    this.table.refresh();
  }
}
