/*
 * Deletes the objects selected in the panel tree after the user confirms, with a message worded
 * for one object or for several. The deletion runs through the action handler, which supplies the
 * MoSet, and DeletionActions with the panel's delete functor, classification id and panel.
 */
package com.brabetor.client.classification.mo.actions.delete;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.classification.mo.actions.PanelHandlerForGroupAction;
import com.brabetor.client.classification.mo.actions.copypaste.ActionHandler;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.rights.Access;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.resources.IconsResource;

import java.util.List;

import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

public class DeleteGroupMoAction extends MoAction
{
  private final PanelHandlerForGroupAction panelHandler;
  private final ActionHandler actionHandler;

  public DeleteGroupMoAction(final MoSelectionHandler selectionHandler, final Access access,
      final PanelHandlerForGroupAction panelHandler, final ActionHandler actionHandler)
  {
    super(UdGroupType.INSTANCE, selectionHandler, access);
    this.panelHandler = panelHandler;
    this.actionHandler = actionHandler;

    this.putValue(Action.NAME, ATRResource.getString("DeleteGroupAction.name"));
    this.putValue(Action.SMALL_ICON, IconsResource.getImageIcon("button-delete"));
    this.putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("DeleteGroupAction.name"));
    this.putValue(Action.ACCELERATOR_KEY,
        KeyStroke.getKeyStroke(ATRResource.getString("DeleteGroupAction.acceleratorKey")));
  }

  @Override
  public void actionPerformed()
  {
    final List<ManagedObject> selectedMosInTree = this.panelHandler.getSelectedMosInTree();
    final String confirmMessage;
    // Exactly one selected object gets the singular message; any other count gets the plural one.
    if (selectedMosInTree.size() == 1)
    {
      confirmMessage = ATRResource.getString("deleteGroup.confirmation");
    }
    else
    {
      confirmMessage = ATRResource.getString("deleteGroups.confirmation");
    }
    final int confirmation = JOptionPane.showConfirmDialog(this.panelHandler.getPanel(), confirmMessage,
        ATRResource.getString("Confirmation"), JOptionPane.YES_NO_OPTION);
    // Answering No or closing the dialog cancels, and nothing is deleted.
    if (JOptionPane.YES_OPTION != confirmation)
    {
      return;
    }
    // The list was read before the dialog, so the deleted objects are those selected when the
    // action started.
    this.actionHandler.runDeletion(new ActionHandler.Functor()
    {
      @Override
      public void run(Integer typoDescrId, MoSet moSet)
      {
        DeletionActions.deleteSelectedMos(selectedMosInTree, selectionHandler, moSet, panelHandler.createDeleteFunctor(),
            panelHandler.getClassificationId(), panelHandler.getPanel());
      }
    });
  }

  @Override
  protected boolean specificallyEnabled()
  {
    // Enabled whenever anything is selected in the tree; unlike the cut action, the root and
    // special groups are not excluded here.
    return this.panelHandler.getSelectedMoInTree() != null;
  }

}
