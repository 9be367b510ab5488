/*
 * Closes the validity timelines of typology groups at a date the user picks, starting from the
 * group, group association or typology group selected in the tree. A group fans out to its
 * associations and, recursively, to its child groups in the hierarchy. An association fans out to
 * the typology groups that match its group and typology description. For each typology group,
 * timelines that begin on or after the date are deleted and timelines that span it get the date as
 * their end. A group left with no timelines then either gets one timeline ending at the date or is
 * itself deleted. The delete and close steps store their lists in fields that the last step reads,
 * so per typology group they must run in that order.
 */
package com.brabetor.client.classification.mo.actions.delete;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.classification.mo.actions.PanelHandlerForGroupAction;
import com.brabetor.client.classification.mo.actions.copypaste.ActionHandler;
import com.brabetor.client.classification.mo.model.UdGroupAssocTypoDescrType;
import com.brabetor.client.classification.mo.utils.ClassificationMoUtils;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.client.utils.icons.ClassificationIcons;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.rights.Access;
import com.brabetor.core.util.DateUtils;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdHierarchyType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.segmentation.typology.TypologyGroupTimeLineType;
import com.brabetor.metamodel.segmentation.typology.TypologyGroupType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class CloseReleaseAction extends MoAction
{
  private final MoSet moSet;
  private final PanelHandlerForGroupAction panelHandler;
  private final ActionHandler actionHandler;

  /**
   * Timelines whose end was set by the latest closeTimeLines call; closeWithNoBeginDate reads it
   * for the same typology group, so it only has meaning right after that call.
   */
  private List<ManagedObject> timeLineMosToClose;

  /**
   * Timelines removed by the latest deleteTimeLinesAfterDate call, read by closeWithNoBeginDate in
   * the same way.
   */
  private List<ManagedObject> timeLineMosToDelete;

  public CloseReleaseAction(final MoSet moSet, final MoSelectionHandler selectionHandler, final Access access,
      final PanelHandlerForGroupAction panelHandler, final ActionHandler actionHandler)
  {
    super(UdGroupType.INSTANCE, selectionHandler, access);
    this.moSet = moSet;
    this.panelHandler = panelHandler;
    this.actionHandler = actionHandler;

    this.putValue(Action.NAME, ATRResource.getString("createReleaseAction.closeTimeLine"));
    this.putValue(Action.SMALL_ICON, ClassificationIcons.CLOSE_RELEASE_ICON);
    this.putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("createReleaseAction.closeTimeLine"));
  }

  @Override
  public void actionPerformed()
  {
    final Locale locale = this.moSet.getCurrentLocale();
    final GUIDateComboBox closeDateCombo = new GUIDateComboBox(locale);
    final JPanel closeDatePanel = GUIGridPanelBuilder.init().add(ATRResource.getString("closeDate"), closeDateCombo)
        .getPanel();
    closeDateCombo.setName("date");
    final JOptionPane optionPane = new JOptionPane(closeDatePanel, JOptionPane.PLAIN_MESSAGE,
        JOptionPane.OK_CANCEL_OPTION);

    final JDialog dialog = optionPane.createDialog(this.panelHandler.getPanel(),
        ATRResource.getString("createReleaseAction.closeTimeLine"));
    // Called after createDialog so the pane can focus its initial value; setVisible below blocks
    // until the modal dialog is closed.
    optionPane.selectInitialValue();

    dialog.setVisible(true);

    // OK has the same value as YES_OPTION; Cancel or closing the window ends the action with
    // nothing changed.
    if (!Integer.valueOf(JOptionPane.YES_OPTION).equals(optionPane.getValue()))
    {
      return;
    }

    final Date closeDate = closeDateCombo.getDate();
    // The combo can be left without a date, in which case the user is told and nothing is changed.
    if (closeDate == null)
    {
      MessageDialog.showMessageDialog(this.panelHandler.getPanel(),
          ATRResource.getString("PurgeIFrame.dialog.endDate.msg"));
      return;
    }

    final ManagedObject selectedMoInTree = this.panelHandler.getSelectedMoInTree();

    // Only these three tree node types lead to changes; any other selection does nothing after the
    // dialog.
    if (UdGroupType.INSTANCE.equals(selectedMoInTree.getObjectType()))
    {
      closeTimeLineMosFromUdGroup(selectedMoInTree.get(UdGroupType.ID), closeDate);
    }
    else if (UdGroupAssocTypoDescrType.INSTANCE.equals(selectedMoInTree.getObjectType()))
    {
      closeTimeLineMosFromUdGroupAssoc(selectedMoInTree, closeDate);
    }
    else if (TypologyGroupType.INSTANCE.equals(selectedMoInTree.getObjectType()))
    {
      closeTimeLineFromTypoGroup(selectedMoInTree, closeDate);
    }
  }

  @Override
  protected boolean specificallyEnabled()
  {
    final ManagedObject selectedMoInTree = this.panelHandler.getSelectedMoInTree();
    // With no tree selection there is nothing to close.
    if (selectedMoInTree == null)
    {
      return false;
    }
    final Key segmentKey = KeyBuilder.createSingle(UdSegmentType.INSTANCE, this.panelHandler.getClassificationId());
    final ManagedObject segmentMo = this.moSet.findMo(segmentKey);
    // The segment's unassigned and aggregated groups stay disabled even when timelines are
    // allowed.
    if (UdGroupType.INSTANCE.equals(selectedMoInTree.getObjectType())
        && (UdSegmentType.isUnassignedGroup(selectedMoInTree, segmentMo)
            || UdSegmentType.isAggregatedGroup(selectedMoInTree, segmentMo)))
    {
      return false;
    }
    // Otherwise the segment found by the panel's classification id decides whether timelines are
    // used at all.
    return ClassificationMoUtils.isTimeLinesAllowed(segmentMo);
  }

  /**
   * Works depth first: every association of this group is closed, then the same is done for each
   * group whose hierarchy row names this one as ancestor, and recursion stops at a group with no
   * such rows.
   */
  private void closeTimeLineMosFromUdGroup(final Integer groupId, final Date closeDate)
  {
    final List<ManagedObject> udGroupAssocMos = this.moSet.getAll(UdGroupAssocTypoDescrType.INSTANCE,
        new MoFieldFilter(UdGroupAssocTypoDescrType.GROUP_ID, groupId));
    for (final ManagedObject udGroupAssocMo : udGroupAssocMos)
    {
      closeTimeLineMosFromUdGroupAssoc(udGroupAssocMo, closeDate);
    }

    final List<ManagedObject> childGroupMos = this.moSet.getAll(UdHierarchyType.INSTANCE,
        new MoFieldFilter(UdHierarchyType.ANCESTOR_ID, groupId));

    final List<Integer> groupIds = MoUtils.getValues(childGroupMos, UdHierarchyType.GROUP_ID);
    for (final Integer childGroupId : groupIds)
    {
      closeTimeLineMosFromUdGroup(childGroupId, closeDate);
    }
  }

  /**
   * Only typology groups matching both the association's group and its typology description are
   * closed, so other descriptions on the same group are left alone.
   */
  private void closeTimeLineMosFromUdGroupAssoc(final ManagedObject udGroupAssocMo, final Date closeDate)
  {
    final Integer groupId = udGroupAssocMo.get(UdGroupAssocTypoDescrType.GROUP_ID);
    final Integer typoDescrId = udGroupAssocMo.get(UdGroupAssocTypoDescrType.TYPO_DESCR_ID);

    final List<ManagedObject> typoGroupMos = this.moSet.getAll(TypologyGroupType.INSTANCE,
        new AndFilter(new MoFieldFilter(TypologyGroupType.GROUP_ID, groupId),
            new MoFieldFilter(TypologyGroupType.TYPOLOGY_DESCR_ID, typoDescrId)));
    for (final ManagedObject typoGroupMo : typoGroupMos)
    {
      closeTimeLineFromTypoGroup(typoGroupMo, closeDate);
    }
  }

  /**
   * Deletion runs first so that a timeline beginning exactly on the close date is removed rather
   * than cut; with close date D, one from D to D+30 is deleted, and one beginning before D that
   * isStrictlyBetween reports as spanning D gets end D; the set is checked only after both steps.
   */
  private void closeTimeLineFromTypoGroup(final ManagedObject typoGroupMo, final Date closeDate)
  {
    deleteTimeLinesAfterDate(typoGroupMo, closeDate);
    closeTimeLines(typoGroupMo, closeDate);
    // Re-read after the deletes and updates; an empty result is the case closeWithNoBeginDate
    // handles.
    final List<ManagedObject> timeLineMos = getTimeLineMos(typoGroupMo);
    if (timeLineMos.isEmpty())
    {
      closeWithNoBeginDate(typoGroupMo, closeDate);
    }
  }

  private void deleteTimeLinesAfterDate(final ManagedObject typoGroupMo, final Date closeDate)
  {
    final Integer groupId = typoGroupMo.get(TypologyGroupType.GROUP_ID);
    final Integer typoId = typoGroupMo.get(TypologyGroupType.TYPOLOGY_ID);
    final Integer typoDescrId = typoGroupMo.get(TypologyGroupType.TYPOLOGY_DESCR_ID);

    // Kept in the field so closeWithNoBeginDate can tell whether this typology group lost
    // timelines.
    this.timeLineMosToDelete = getTimeLineMosToDelete(groupId, typoId, typoDescrId, closeDate);
    for (final ManagedObject timeLine : this.timeLineMosToDelete)
    {
      this.moSet.delete(timeLine.getKey());
    }
  }

  private List<ManagedObject> getTimeLineMosToDelete(final Integer groupId, final Integer typoId,
      final Integer typoDescrId, final Date closeDate)
  {
    return this.moSet.getAll(TypologyGroupTimeLineType.INSTANCE,
        new AndFilter(new MoFieldFilter(TypologyGroupTimeLineType.GROUP_ID, groupId),
            new MoFieldFilter(TypologyGroupTimeLineType.TYPOLOGY_ID, typoId),
            new MoFieldFilter(TypologyGroupTimeLineType.TYPOLOGY_DESCR_ID, typoDescrId), new MoFilter()
            {
              @Override
              public boolean accept(final ManagedObject mo)
              {
                final Date beginDate = mo.get(TypologyGroupTimeLineType.BEGIN_DATE);
                // Begin on or after the close date means the whole period lies after the close, so
                // it is removed instead of shortened.
                return beginDate.equals(closeDate) || beginDate.after(closeDate);
              }
            }));
  }

  private void closeTimeLines(final ManagedObject typoGroupMo, final Date closeDate)
  {
    final Integer groupId = typoGroupMo.get(TypologyGroupType.GROUP_ID);
    final Integer typoId = typoGroupMo.get(TypologyGroupType.TYPOLOGY_ID);
    final Integer typoDescrId = typoGroupMo.get(TypologyGroupType.TYPOLOGY_DESCR_ID);

    // Kept for closeWithNoBeginDate, like timeLineMosToDelete.
    this.timeLineMosToClose = getTimeLineMosToClose(groupId, typoId, typoDescrId, closeDate);
    for (final ManagedObject timeLine : this.timeLineMosToClose)
    {
      this.moSet.update(timeLine.getKey(), TypologyGroupTimeLineType.END_DATE, closeDate);
    }
  }

  private List<ManagedObject> getTimeLineMosToClose(final Integer groupId, final Integer typoId,
      final Integer typoDescrId, final Date closeDate)
  {
    return this.moSet.getAll(TypologyGroupTimeLineType.INSTANCE,
        new AndFilter(new MoFieldFilter(TypologyGroupTimeLineType.GROUP_ID, groupId),
            new MoFieldFilter(TypologyGroupTimeLineType.TYPOLOGY_ID, typoId),
            new MoFieldFilter(TypologyGroupTimeLineType.TYPOLOGY_DESCR_ID, typoDescrId), new MoFilter()
            {
              @Override
              public boolean accept(final ManagedObject mo)
              {
                final Date beginDate = mo.get(TypologyGroupTimeLineType.BEGIN_DATE);
                final Date endDate = mo.get(TypologyGroupTimeLineType.END_DATE);
                // Passes the timelines for which DateUtils.isStrictlyBetween holds for the close
                // date against their begin and end; these get the close date as their new end.
                return DateUtils.isStrictlyBetween(closeDate, beginDate, endDate);
              }
            }));
  }

  /**
   * Matches on the same three ids, group, typology and typology description, as the delete and
   * close queries.
   */
  private List<ManagedObject> getTimeLineMos(final ManagedObject typoGroupMo)
  {
    final Integer groupId = typoGroupMo.get(TypologyGroupType.GROUP_ID);
    final Integer typoId = typoGroupMo.get(TypologyGroupType.TYPOLOGY_ID);
    final Integer typoDescrId = typoGroupMo.get(TypologyGroupType.TYPOLOGY_DESCR_ID);

    return this.moSet.getAll(TypologyGroupTimeLineType.INSTANCE,
        new AndFilter(new MoFieldFilter(TypologyGroupTimeLineType.GROUP_ID, groupId),
            new MoFieldFilter(TypologyGroupTimeLineType.TYPOLOGY_ID, typoId),
            new MoFieldFilter(TypologyGroupTimeLineType.TYPOLOGY_DESCR_ID, typoDescrId)));

  }

  private void closeWithNoBeginDate(final ManagedObject typoGroupMo, final Date endDate)
  {
    final Integer groupId = typoGroupMo.get(TypologyGroupType.GROUP_ID);
    final Integer typoId = typoGroupMo.get(TypologyGroupType.TYPOLOGY_ID);
    final Integer typoDescrId = typoGroupMo.get(TypologyGroupType.TYPOLOGY_DESCR_ID);

    // Both lists empty means the group had no matching timelines before this action; it then gets
    // one timeline from DateUtils.MIN_DATE to the close date.
    if (this.timeLineMosToDelete.isEmpty() && this.timeLineMosToClose.isEmpty())
    {
      final Key key = KeyBuilder.init(TypologyGroupTimeLineType.INSTANCE)
          .set(TypologyGroupTimeLineType.BEGIN_DATE, DateUtils.MIN_DATE)
          .set(TypologyGroupTimeLineType.GROUP_ID, groupId).set(TypologyGroupTimeLineType.TYPOLOGY_ID, typoId)
          .set(TypologyGroupTimeLineType.TYPOLOGY_DESCR_ID, typoDescrId).getKey();
      // The key includes the begin date, so an existing timeline starting at MIN_DATE is reused
      // and only its end is updated.
      if (!this.moSet.contains(key))
      {
        this.moSet.create(key);
      }
      this.moSet.update(key, TypologyGroupTimeLineType.END_DATE, endDate);
    }
    else
    {
      // Timelines existed but none remain, so the typology group itself is deleted through the
      // handler's deletion path used by the tree delete actions.
      final List<ManagedObject> selectedMos = new ArrayList<ManagedObject>();
      selectedMos.add(typoGroupMo);

      this.actionHandler.runDeletion(new ActionHandler.Functor()
      {
        @Override
        public void run(Integer typoDescrId, MoSet moSet1)
        {
          // Uses the MoSet supplied by the handler instead of this.moSet; the typology description
          // argument is ignored.
          DeletionActions.deleteSelectedMos(selectedMos, selectionHandler, moSet1,
              panelHandler.createDeleteFunctor(),
              panelHandler.getClassificationId(), panelHandler.getPanel());
        }
      });
    }

  }

}
