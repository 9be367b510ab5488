/*
 * Cuts the tree selection: the last selected objects of the current object type go onto the panel
 * clipboard, then the objects selected in the tree are deleted through the action handler. The
 * object type starts as null from the constructor and is replaced by setCurrentObjectType, so the
 * clipboard call uses whichever type was set last.
 */
package com.brabetor.client.classification.mo.actions.delete;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.classification.mo.actions.PanelClipboard;
import com.brabetor.client.classification.mo.actions.PanelHandlerForGroupAction;
import com.brabetor.client.classification.mo.actions.copypaste.ActionHandler;
import com.brabetor.client.classification.mo.utils.ClassificationMoUtils;
import com.brabetor.client.utils.icons.ClassificationIcons;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.rights.Access;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdSegmentType;

import java.util.List;

import javax.swing.Action;
import javax.swing.KeyStroke;

public class CutTreeMoAction extends MoAction
{
  private final PanelClipboard panelClipboard;
  private final ActionHandler actionHandler;
  private final MoSet moSet;
  private final PanelHandlerForGroupAction panelHandler;

  public CutTreeMoAction(final MoSelectionHandler selectionHandler, final Access access, final MoSet moSet,
      final PanelClipboard panelClipboard, final PanelHandlerForGroupAction panelHandler,
      final ActionHandler actionHandler)
  {
    super(null, selectionHandler, access);
    this.moSet = moSet;
    this.panelHandler = panelHandler;
    this.panelClipboard = panelClipboard;
    this.actionHandler = actionHandler;

    this.putValue(Action.NAME, ATRResource.getString("CutAction.name"));
    this.putValue(Action.SMALL_ICON, ClassificationIcons.ICON_CUT);
    this.putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("CutAction.shortDescription"));
    this.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(ATRResource.getString("CutAction.acceleratorKey")));
  }

  @Override
  public void actionPerformed()
  {
    // Read before the clipboard is filled; clipboard and deletion draw on two sources, the
    // selection handler's last selection for the type and the panel tree's selection.
    final List<ManagedObject> selectedMosInTree = this.panelHandler.getSelectedMosInTree();
    this.panelClipboard.setClipBoardContents(this.selectionHandler.getLastSelectedMos(this.objectType),
        this.objectType, this.moSet);

    // Deletion runs inside the handler's functor with the MoSet it supplies, using the panel's
    // delete functor, classification id and panel.
    this.actionHandler.runDeletion(new ActionHandler.Functor()
    {
      @Override
      public void run(Integer typoDescrId, MoSet moSet)
      {
        DeletionActions.deleteSelectedMos(selectedMosInTree, selectionHandler, moSet,
            panelHandler.createDeleteFunctor(),
            panelHandler.getClassificationId(), panelHandler.getPanel());
      }
    });
  }

  @Override
  protected boolean specificallyEnabled()
  {
    final ManagedObject selectedMoInTree = this.panelHandler.getSelectedMoInTree();
    // Nothing selected, or the root, cannot be cut.
    if ((selectedMoInTree == null) || ClassificationMoUtils.isRootSelected(selectedMoInTree, this.moSet))
    {
      return false;
    }
    if (UdGroupType.INSTANCE.equals(selectedMoInTree.getObjectType()))
    {
      // A group can be cut only when UdSegmentType.isSpecificEmptyGroup is false for it; any other
      // non-root node type is allowed.
      return !UdSegmentType.isSpecificEmptyGroup(selectedMoInTree, this.moSet);
    }

    return true;
  }

  /**
   * Replaces the type inherited from MoAction, which the constructor left null; it picks which
   * last selection goes to the clipboard.
   */
  public void setCurrentObjectType(final ObjectType objectType)
  {
    this.objectType = objectType;
  }
}
