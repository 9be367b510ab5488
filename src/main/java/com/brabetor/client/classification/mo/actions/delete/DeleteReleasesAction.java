/*
 * A Swing action that, once the user confirms a yes/no dialog, deletes the typology-group
 * time-line MOs tied to the node selected in the group tree. actionPerformed builds a filter from
 * the selected MO's object type. A UD group deletes its own time lines and then recurses into each
 * group whose hierarchy row names it as ancestor. A group/typology-description association also
 * matches on the description id, and a typology group matches on the typology id as well.
 * specificallyEnabled needs a selection, rejects unassigned or aggregated groups, and otherwise
 * follows the segment's time-line setting.
 */
package com.brabetor.client.classification.mo.actions.delete;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.classification.mo.actions.PanelHandlerForGroupAction;
import com.brabetor.client.classification.mo.model.UdGroupAssocTypoDescrType;
import com.brabetor.client.classification.mo.utils.ClassificationMoUtils;
import com.brabetor.client.classification.mo.utils.TimeLineCompositeIcon;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.rights.Access;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdHierarchyType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.segmentation.typology.TypologyGroupTimeLineType;
import com.brabetor.metamodel.segmentation.typology.TypologyGroupType;
import com.brabetor.resources.IconsResource;

import java.util.List;

import javax.swing.JOptionPane;

/**
 * Action to delete all time line MOs which are assigned to the selected MO in the UD group tree
 */
public class DeleteReleasesAction extends MoAction {

    /**
     * Queried for time lines and hierarchy rows, and the set from which matching time lines are
     * deleted.
     */
    private final MoSet moSet;

    /**
     * Supplies the selected tree MO, the dialog's parent panel and the classification id used to
     * find the segment.
     */
    private final PanelHandlerForGroupAction panelHandler;

    public DeleteReleasesAction(MoSet moSet, MoSelectionHandler selectionHandler, Access access, PanelHandlerForGroupAction panelHandler) {
        super(UdGroupType.INSTANCE, selectionHandler, access);
        this.moSet = moSet;
        this.panelHandler = panelHandler;

        putValue(NAME, ATRResource.getString("deleteReleasesAction"));
        putValue(SMALL_ICON, new TimeLineCompositeIcon(IconsResource.getImageIcon("button-delete")));
        putValue(SHORT_DESCRIPTION, ATRResource.getString("deleteReleasesAction"));
    }

    @Override
    public void actionPerformed() {
        // Closing the dialog without answering returns a value other than YES_OPTION, so it
        // cancels just as "No" does.
        final int confirmation = JOptionPane.showConfirmDialog(panelHandler.getPanel(), ATRResource.getString("timeLine.deletionConfirm"),
                ATRResource.getString("Confirmation"), JOptionPane.YES_NO_OPTION);

        if (JOptionPane.YES_OPTION != confirmation) {
            return;
        }

        // There is no null check here, but specificallyEnabled returns false when nothing is
        // selected.
        final ManagedObject selectedMoInTree = panelHandler.getSelectedMoInTree();

        // Selections of any other object type fall through every branch, and nothing is deleted.
        if (UdGroupType.INSTANCE.equals(selectedMoInTree.getObjectType())) {
            deleteTimeLineMosForUdGroup(selectedMoInTree.get(UdGroupType.ID));
        } else if (UdGroupAssocTypoDescrType.INSTANCE.equals(selectedMoInTree.getObjectType())) {
            // For an association, only time lines of that group which also carry the association's
            // typology description are removed.
            final MoFilter filter = new AndFilter(createGroupFilter(selectedMoInTree.get(UdGroupAssocTypoDescrType.GROUP_ID)),
                    new MoFieldFilter(TypologyGroupTimeLineType.TYPOLOGY_DESCR_ID, selectedMoInTree.get(UdGroupAssocTypoDescrType.TYPO_DESCR_ID)));
            deleteTimeLineMos(filter);
        } else if (TypologyGroupType.INSTANCE.equals(selectedMoInTree.getObjectType())) {
            // This is the narrowest case: group, typology description and typology id must all
            // match.
            final MoFilter filter = new AndFilter(createGroupFilter(selectedMoInTree.get(TypologyGroupType.GROUP_ID)),
                    new MoFieldFilter(TypologyGroupTimeLineType.TYPOLOGY_DESCR_ID, selectedMoInTree.get(TypologyGroupType.TYPOLOGY_DESCR_ID)),
                    new MoFieldFilter(TypologyGroupTimeLineType.TYPOLOGY_ID, selectedMoInTree.get(TypologyGroupType.TYPOLOGY_ID)));
            deleteTimeLineMos(filter);
        }
    }

    /**
     * Works depth-first, deleting a group's own time lines before visiting its children. For
     * example, with hierarchy rows (group 2, ancestor 1) and (group 3, ancestor 2), calling with 1
     * clears group 1, then group 2, then group 3.
     */
    private void deleteTimeLineMosForUdGroup(Integer groupId) {
        deleteTimeLineMos(createGroupFilter(groupId));
        final List<ManagedObject> childGroupMos = moSet.getAll(UdHierarchyType.INSTANCE, new MoFieldFilter(UdHierarchyType.ANCESTOR_ID, groupId));
        for (ManagedObject groupChildMo : childGroupMos) {
            deleteTimeLineMosForUdGroup(groupChildMo.get(UdHierarchyType.GROUP_ID));
        }
    }

    /**
     * Shared by the whole-group case and as the first term of both narrower AND filters.
     */
    private MoFieldFilter createGroupFilter(Integer groupId) {
        return new MoFieldFilter(TypologyGroupTimeLineType.GROUP_ID, groupId);
    }

    /**
     * Deletes each match by its key, and an empty result deletes nothing.
     */
    private void deleteTimeLineMos(MoFilter filter) {
        final List<ManagedObject> timeLineMos = moSet.getAll(TypologyGroupTimeLineType.INSTANCE, filter);
        for (ManagedObject timeLineMo : timeLineMos) {
            moSet.delete(timeLineMo.getKey());
        }
    }

    /**
     * Only enable this action if no unassigned or aggregated group got selected and time lines are allowed
     */
    @Override
    protected boolean specificallyEnabled() {

        ManagedObject selectedMoInTree = panelHandler.getSelectedMoInTree();
        if (selectedMoInTree == null) {
            return false;
        }

        // The classification id is used as the single key value of the segment MO.
        Key segmentKey = KeyBuilder.createSingle(UdSegmentType.INSTANCE, panelHandler.getClassificationId());
        ManagedObject segmentMo = moSet.findMo(segmentKey);

        // Only UD group selections are checked against unassigned or aggregated; associations and
        // typology groups go straight to the time-line check.
        if (UdGroupType.INSTANCE.equals(selectedMoInTree.getObjectType()) && (UdSegmentType.isUnassignedGroup(selectedMoInTree, segmentMo)
                || UdSegmentType.isAggregatedGroup(selectedMoInTree, segmentMo))) {
            return false;
        }

        return ClassificationMoUtils.isTimeLinesAllowed(segmentMo);
    }
}
