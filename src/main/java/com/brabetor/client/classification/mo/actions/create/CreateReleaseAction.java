/*
 * Asks the user for an open date, then starts a time line at that date for every typology group
 * reachable from the tree selection. A selected group is walked recursively through its typology
 * associations and the groups below it in the hierarchy. An association leads to its typology
 * groups, and a typology group is handled directly. For each typology group, the earliest line
 * that begins after the date is first pulled back to the date. An open-ended line is then added
 * only if no line already covers the date. All changes go to the shared MoSet.
 */
package com.brabetor.client.classification.mo.actions.create;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.classification.mo.actions.PanelHandlerForGroupAction;
import com.brabetor.client.classification.mo.model.UdGroupAssocTypoDescrType;
import com.brabetor.client.classification.mo.utils.ClassificationMoUtils;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.client.utils.icons.ClassificationIcons;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.comparators.MoFieldComparator;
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

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class CreateReleaseAction extends MoAction {

    private final MoSet moSet;
    private final PanelHandlerForGroupAction panelHandler;

    public CreateReleaseAction(MoSet moSet, MoSelectionHandler selectionHandler,
                               Access access, PanelHandlerForGroupAction panelHandler) {
        super(UdGroupType.INSTANCE, selectionHandler, access);
        this.moSet = moSet;
        this.panelHandler = panelHandler;
        putValue(Action.NAME, ATRResource.getString("TypoGroupProperties.newTimeLine"));
        putValue(Action.SMALL_ICON, ClassificationIcons.CREATE_RELEASE_ICON);
        putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("TypoGroupProperties.newTimeLine"));
    }

    @Override
    public void actionPerformed() {
        // Get open date
        Locale locale = moSet.getCurrentLocale();
        GUIDateComboBox openDateCombo = new GUIDateComboBox(locale);
        JPanel beginDatePanel =
                GUIGridPanelBuilder.init().add(ATRResource.getString("openDate"), openDateCombo)
                        .getPanel();
        openDateCombo.setName("date");
        JOptionPane optionPane = new JOptionPane(beginDatePanel, JOptionPane.PLAIN_MESSAGE,
                JOptionPane.OK_CANCEL_OPTION);
        JDialog dialog = optionPane.createDialog(panelHandler.getPanel(),
                ATRResource.getString("TypoGroupProperties.newTimeLine"));
        // The option pane is asked to focus its initial value before the dialog opens.
        optionPane.selectInitialValue();
        // createDialog returns a modal dialog, so this call blocks until the user closes it.
        dialog.setVisible(true);
        // getValue holds the pressed button as an Integer, or something else when the dialog is
        // closed another way; everything except OK counts as a cancel.
        if (!Integer.valueOf(JOptionPane.OK_OPTION).equals(optionPane.getValue())) {
            return;
        }
        Date openDate = openDateCombo.getDate();

        // No date chosen: the user is told and nothing is changed.
        if (openDate == null) {
            MessageDialog.showMessageDialog(panelHandler.getPanel(),
                    ATRResource.getString("PurgeIFrame.dialog.beginDate.msg"));
            return;
        }

        // Update MOs
        ManagedObject selectedMoInTree = panelHandler.getSelectedMoInTree();
        // Dispatch on the selected node's type; any other type falls through and does nothing. The
        // selection is not null-checked because specificallyEnabled requires one.
        if (UdGroupType.INSTANCE.equals(selectedMoInTree.getObjectType())) {
            createTimeLineMosFromUdGroup(selectedMoInTree.get(UdGroupType.ID), openDate);
        } else if (UdGroupAssocTypoDescrType.INSTANCE.equals(selectedMoInTree.getObjectType())) {
            createTimeLineMosFromUdGroupAssoc(selectedMoInTree, openDate);
        } else if (TypologyGroupType.INSTANCE.equals(selectedMoInTree.getObjectType())) {
            createTimeLineMo(selectedMoInTree, openDate);
        }
    }

    protected boolean specificallyEnabled() {
        ManagedObject selectedMoInTree = panelHandler.getSelectedMoInTree();
        if (selectedMoInTree == null) {
            return false;
        }
        // The segment comes from the panel's classification ID, not from the selection, so the
        // same segment governs every node type.
        Key segmentKey = KeyBuilder.createSingle(UdSegmentType.INSTANCE, panelHandler.getClassificationId());
        ManagedObject segmentMo = moSet.findMo(segmentKey);
        // The segment's unassigned and aggregated groups never get time lines through this action.
        if (UdGroupType.INSTANCE.equals(selectedMoInTree.getObjectType())
                && (UdSegmentType.isUnassignedGroup(selectedMoInTree, segmentMo)
                || UdSegmentType.isAggregatedGroup(selectedMoInTree, segmentMo))) {
            return false;
        }
        // For any other selection, the segment's time-line setting decides.
        return ClassificationMoUtils.isTimeLinesAllowed(segmentMo);
    }

    /**
     * Depth-first: first every typology association of this group, then a recursive call for each
     * group whose hierarchy row names this group as its ancestor.
     */
    private void createTimeLineMosFromUdGroup(Integer groupId, final Date openDate) {
        List<ManagedObject> udGroupAssocMos =
                moSet.getAll(UdGroupAssocTypoDescrType.INSTANCE, new MoFieldFilter(
                        UdGroupAssocTypoDescrType.GROUP_ID, groupId));
        for (ManagedObject udGroupAssocMo : udGroupAssocMos) {
            createTimeLineMosFromUdGroupAssoc(udGroupAssocMo, openDate);
        }
        List<ManagedObject> childGroupMos =
                moSet.getAll(UdHierarchyType.INSTANCE, new MoFieldFilter(
                        UdHierarchyType.ANCESTOR_ID, groupId));
        List<Integer> groupIds = MoUtils.getValues(childGroupMos, UdHierarchyType.GROUP_ID);
        for (Integer childGroupId : groupIds) {
            createTimeLineMosFromUdGroup(childGroupId, openDate);
        }
    }

    private void createTimeLineMosFromUdGroupAssoc(ManagedObject udGroupAssocMo, final Date openDate) {
        Integer groupId = udGroupAssocMo.get(UdGroupAssocTypoDescrType.GROUP_ID);
        Integer typoDescrId = udGroupAssocMo
                .get(UdGroupAssocTypoDescrType.TYPO_DESCR_ID);

        // Typology groups must match both the group and the typology description of the
        // association.
        List<ManagedObject> typoGroupMos = moSet.getAll(TypologyGroupType.INSTANCE,
                new AndFilter(
                new MoFieldFilter(TypologyGroupType.GROUP_ID, groupId),
                new MoFieldFilter(TypologyGroupType.TYPOLOGY_DESCR_ID, typoDescrId)));
        for (ManagedObject typoGroupMo : typoGroupMos) {
            createTimeLineMo(typoGroupMo, openDate);
        }
    }

    private void createTimeLineMo(ManagedObject typoGroupMo, final Date openDate) {
        // Order matters: a line moved back to openDate now begins exactly at openDate, and
        // createTimeLinesIfMissing counts that as existing, so no second line is created for that
        // date.
        changeExistingBeginDates(typoGroupMo, openDate);
        createTimeLinesIfMissing(typoGroupMo, openDate);
    }

    /**
     * Moves the begin date of the earliest time line starting after openDate back to openDate.
     */
    private void changeExistingBeginDates(ManagedObject typoGroupMo, final Date openDate) {
        Integer groupId = typoGroupMo.get(TypologyGroupType.GROUP_ID);
        Integer typoId = typoGroupMo.get(TypologyGroupType.TYPOLOGY_ID);
        Integer typoDescrId = typoGroupMo.get(TypologyGroupType.TYPOLOGY_DESCR_ID);

        List<ManagedObject> timeLineMosToChange =
                moSet.getAll(TypologyGroupTimeLineType.INSTANCE,
                        new AndFilter(
                                new MoFieldFilter(TypologyGroupTimeLineType.GROUP_ID, groupId),
                                new MoFieldFilter(TypologyGroupTimeLineType.TYPOLOGY_ID, typoId),
                                new MoFieldFilter(TypologyGroupTimeLineType.TYPOLOGY_DESCR_ID,
                                        typoDescrId), new MoFilter() {
                                    @Override
                                    public boolean accept(ManagedObject mo) {
                                        Date beginDate = mo.get(TypologyGroupTimeLineType.BEGIN_DATE);
                                        // Strictly after: a line that already begins at openDate,
                                        // or before it, is left unchanged.
                                        return beginDate.after(openDate);
                                    }
                                }));
        if (timeLineMosToChange.isEmpty()) {
            return;
        }
        Collections.sort(timeLineMosToChange, new MoFieldComparator(
                TypologyGroupTimeLineType.BEGIN_DATE, true));
        // replace the earliest time line by one beginning at openDate, keeping its end date
        ManagedObject timeLineMoToChange = timeLineMosToChange.get(0);
        Date endDate = timeLineMoToChange.get(TypologyGroupTimeLineType.END_DATE);
        // The begin date is part of the key, so the line cannot be updated in place and is
        // recreated. Example: lines begin on day 10 (ending day 19) and day 20, and the open date
        // is day 5. Only the day-10 line changes, becoming a line from day 5 to day 19.
        moSet.delete(timeLineMoToChange.getKey());
        createTimeLineMo(groupId, typoId, typoDescrId, openDate, endDate);
    }

    private void createTimeLinesIfMissing(ManagedObject typoGroupMo, final Date openDate) {
        Integer groupId = typoGroupMo.get(TypologyGroupType.GROUP_ID);
        Integer typoId = typoGroupMo.get(TypologyGroupType.TYPOLOGY_ID);
        Integer typoDescrId = typoGroupMo.get(TypologyGroupType.TYPOLOGY_DESCR_ID);

        List<ManagedObject> existingTimeLineMos = moSet.getAll(TypologyGroupTimeLineType.INSTANCE,
                new AndFilter(new MoFieldFilter(TypologyGroupTimeLineType.GROUP_ID, groupId),
                        new MoFieldFilter(TypologyGroupTimeLineType.TYPOLOGY_ID, typoId),
                        new MoFieldFilter(TypologyGroupTimeLineType.TYPOLOGY_DESCR_ID, typoDescrId),
                        new MoFilter() {
                            @Override
                            public boolean accept(ManagedObject mo) {
                                Date beginDate = mo.get(TypologyGroupTimeLineType.BEGIN_DATE);
                                Date endDate = mo.get(TypologyGroupTimeLineType.END_DATE);
                                // Example with one line from day 5 to day 15: an open date of day
                                // 10 falls strictly inside it, day 5 equals its begin and day 3
                                // precedes it, so nothing is created in these cases. An open date
                                // of day 20 matches none of the tests and gets a new line.
                                return openDate.equals(beginDate)
                                        || openDate.before(beginDate)
                                        || DateUtils.isStrictlyBetween(openDate, beginDate,
                                        endDate);
                            }
                        }));
        if (!existingTimeLineMos.isEmpty()) {
            return;
        }
        // A null end date makes the new line open-ended.
        createTimeLineMo(groupId, typoId, typoDescrId, openDate, null);
    }

    private void createTimeLineMo(Integer groupId, Integer typoId, Integer typoDescrId,
            Date openDate, Date endDate) {
        Key key = KeyBuilder.init(TypologyGroupTimeLineType.INSTANCE)
                .set(TypologyGroupTimeLineType.GROUP_ID, groupId)
                .set(TypologyGroupTimeLineType.TYPOLOGY_ID, typoId)
                .set(TypologyGroupTimeLineType.TYPOLOGY_DESCR_ID, typoDescrId)
                .set(TypologyGroupTimeLineType.BEGIN_DATE, openDate)
                .getKey();
        // The line is created only when its key is absent, so a repeat call for the same begin
        // date reuses the line and only overwrites its end date.
        if (!moSet.contains(key)) {
            moSet.create(key);
        }
        moSet.update(key, TypologyGroupTimeLineType.END_DATE, endDate);
    }

}
