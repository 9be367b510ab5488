/*
 * Chooses the icon, font and text colour of each group node in a classification tree, and caches
 * which groups have a time line on themselves or on a group below them. The constructor fills that
 * cache from the MoSet's time lines, then listens for their creation, deletion and reset to keep
 * it current. setContainsTimeLine walks each time line's group up the hierarchy, flagging every
 * group it reaches and recording those groups under the time line's group, so a deletion can
 * rebuild the flags without walking again.
 */
package com.brabetor.client.classification.mo.renderers;

import com.brabetor.client.classification.mo.actions.ConflictManager;
import com.brabetor.client.classification.mo.utils.ClassificationMoUtils;
import com.brabetor.client.classification.mo.utils.TimeLineCompositeIcon;
import com.brabetor.client.utils.icons.ClassificationIcons;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.util.Utils;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.metamodel.segmentation.ClassifAuditType;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdHierarchyType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.segmentation.typology.TypologyGroupTimeLineType;

import java.awt.Color;
import java.awt.Font;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;

/**
 * Renders the udgroups in the tree.
 */
public class UdGroupRenderer implements JMoTreeBuilder.ItemRenderer {

    /**
     * A group whose ID equals this segment's ID is the tree root; it gets the classification icon
     * and ends each hierarchy walk.
     */
    private final ManagedObject selectedUdSegmentMo;
    private final MoSet moSet;
    private final ConflictManager conflictManager;
    /**
     * Group ID to TRUE when the group or a group below it has a time line; other groups have no
     * entry, which getIcon treats as false.
     */
    private final Map<Integer, Boolean> containsTimeLineByGroupIdCache = new HashMap<>();
    /**
     * Time line group ID to each group ID flagged on its behalf, itself included;
     * rebuildContainsTimeLineCache reads only this.
     */
    private final MultiValuesHashMap<Integer, Integer> ancestorGroupIdsByTimeLineGroupId = new MultiValuesHashMap<>();

    public UdGroupRenderer(final ManagedObject udSegmentMo, final MoSet moSet, final ConflictManager conflictManager) {
        this.selectedUdSegmentMo = udSegmentMo;
        this.moSet = moSet;
        this.conflictManager = conflictManager;

        // Filled before the listeners are added, so the first rendering already sees existing time
        // lines.
        this.updateContainsTimeLineByGroupId();
        // A new time line can only add flags, so its group and ancestors are marked on top of the
        // current cache.
        this.moSet.addCreationChangeListener(TypologyGroupTimeLineType.INSTANCE, mo -> {
            final Integer sourceGroupId = mo.get(TypologyGroupTimeLineType.GROUP_ID);
            setContainsTimeLine(sourceGroupId, sourceGroupId);

        });
        // A removal may clear flags that other time lines still need, so the deleted group's entry
        // is dropped and the flags are rebuilt from the remaining entries.
        this.moSet.addPostDeletionChangeListener(TypologyGroupTimeLineType.INSTANCE, moKey -> {
            this.ancestorGroupIdsByTimeLineGroupId.clear(moKey.getValue(TypologyGroupTimeLineType.GROUP_ID));
            this.rebuildContainsTimeLineCache();
        });
        this.moSet.addResetChangeListener(TypologyGroupTimeLineType.INSTANCE, modifiedType -> {
            this.updateContainsTimeLineByGroupId();
        });
    }

    @Override
    public ImageIcon getIcon(final ManagedObject udGroupMo, final boolean selected, final boolean expanded,
            final boolean leaf) {
        if (udGroupMo == null) {
            return null;
        }
        final Integer groupId = udGroupMo.get(UdGroupType.ID);
        final Boolean containsTimeLine = this.containsTimeLineByGroupIdCache.get(groupId);
        // First match wins: root, unassigned, aggregated, conflict, cash, then ordinary groups;
        // unassigned and aggregated groups never get the time line overlay.
        if (groupId.equals(selectedUdSegmentMo.get(UdSegmentType.ID))) {
            return getIcon(ClassificationIcons.getClassificationIcon(this.selectedUdSegmentMo), containsTimeLine,
                    expanded);
        }
        if (UdSegmentType.isUnassignedGroup(udGroupMo, this.selectedUdSegmentMo)) {
            return ClassificationIcons.UNASSIGNED_GROUP_ICON;
        }
        if (UdSegmentType.isAggregatedGroup(udGroupMo, this.selectedUdSegmentMo)) {
            return ClassificationIcons.ICON_AGGREGATED_GROUP;
        }
        if (isInConflict(udGroupMo)) {
            return getIcon(ClassificationIcons.IN_CONFLICT_ICON, containsTimeLine, expanded);
        }

        // Any audit row for this group switches cash and ordinary groups to their history icon.
        final boolean hasAudit = moSet.hasObjects(ClassifAuditType.INSTANCE, //
                ClassifAuditType.UD_GROUP_ID, groupId);

        if (UdSegmentType.isCashGroup(udGroupMo, this.selectedUdSegmentMo)) {
            if (hasAudit) {
                return getIcon(ClassificationIcons.ICON_CASH_GROUP_HISTORY, containsTimeLine, expanded);
            }
            return getIcon(ClassificationIcons.ICON_CASH_GROUP, containsTimeLine, expanded);
        }

        // Expanded nodes pass true, so only collapsed nodes show the overlay for time lines hidden
        // below them.
        if (expanded) {
            if (hasAudit) {
                return getIcon(ClassificationIcons.UD_GROUP_HISTORY_OPEN_ICON, containsTimeLine, true);
            }
            return getIcon(ClassificationIcons.UD_GROUP_OPENED_ICON, containsTimeLine, true);
        }

        if (hasAudit) {
            return getIcon(ClassificationIcons.UD_GROUP_HISTORY_CLOSE_ICON, containsTimeLine, false);
        }
        return getIcon(ClassificationIcons.UD_GROUP_CLOSED_ICON, containsTimeLine, false);
    }

    @Override
    public Font getFont(final Font defaultFont, final ManagedObject udGroupMo, final boolean isSelected,
            final boolean expanded, final boolean leaf) {
        // Bold only for groups in conflict; null otherwise, including for a null MO.
        if (isInConflict(udGroupMo)) {
            return defaultFont.deriveFont(Font.BOLD);
        }
        return null;
    }

    @Override
    public Color getTextColor(final ManagedObject udGroupMo, final boolean isSelected, final boolean expanded,
            final boolean leaf) {
        // Cash, aggregated and unassigned groups are tested before conflicts, so such a group
        // never gets the conflict colour; null is returned for the rest.
        if (UdSegmentType.isCashGroup(udGroupMo, this.selectedUdSegmentMo)) {
            return isSelected ? ClassificationMoUtils.SELECTED_GROUP_COLOR : ClassificationMoUtils.CASH_GROUP_COLOR;
        }
        if (UdSegmentType.isAggregatedGroup(udGroupMo, this.selectedUdSegmentMo)) {
            return isSelected ? ClassificationMoUtils.SELECTED_GROUP_COLOR : ClassificationMoUtils.OTHER_GROUP_COLOR;
        }
        if (UdSegmentType.isUnassignedGroup(udGroupMo, this.selectedUdSegmentMo)) {
            return isSelected ? ClassificationMoUtils.SELECTED_GROUP_COLOR
                    : ClassificationMoUtils.UNASSIGNED_GROUP_COLOR;
        }
        // Unlike the cases above, the conflict colour is kept when the node is selected.
        if (isInConflict(udGroupMo)) {
            return ClassificationMoUtils.IN_CONFLICT_COLOR;
        }

        return null;
    }

    private boolean isInConflict(final ManagedObject udGroupMo) {
        return udGroupMo != null && this.conflictManager.hasConflict(udGroupMo.get(UdGroupType.ID));
    }

    /**
     * A null flag counts as no time line.
     */
    private ImageIcon getIcon(final ImageIcon imageIcon, final Boolean constainsTimeLine, final boolean expanded) {
        if (!expanded && Boolean.TRUE.equals(constainsTimeLine)) {
            return new TimeLineCompositeIcon(imageIcon);
        }
        return imageIcon;
    }

    private void updateContainsTimeLineByGroupId() {
        this.ancestorGroupIdsByTimeLineGroupId.clear();
        this.containsTimeLineByGroupIdCache.clear();
        final List<ManagedObject> typoGroupTimeLineMos = moSet.getAll(TypologyGroupTimeLineType.INSTANCE);
        for (final ManagedObject typoGroupTimeLineMo : typoGroupTimeLineMos) {
            final Integer groupId = typoGroupTimeLineMo.get(TypologyGroupTimeLineType.GROUP_ID);
            setContainsTimeLine(groupId, groupId);
        }
    }

    /**
     * Flags typoGroupId, then recurses into the ancestor of each hierarchy row whose GROUP_ID is
     * typoGroupId, stopping at the root. For example, a time line on group 7 with rows 7 to 3 and
     * 3 to 1, where 1 is the segment ID, records 7, 3 and 1 under key 7 and flags all three. Every
     * row is followed, so a group with several ancestor rows marks each branch.
     */
    private void setContainsTimeLine(final Integer sourceGroupId, final Integer typoGroupId) {
        this.ancestorGroupIdsByTimeLineGroupId.add(sourceGroupId, typoGroupId);
        this.containsTimeLineByGroupIdCache.put(typoGroupId, Boolean.TRUE);
        if (Utils.equals(typoGroupId, selectedUdSegmentMo.get(UdSegmentType.ID))) {
            return;
        }
        final MoList fatherHierarchyMos = moSet.find(UdHierarchyType.INSTANCE, UdHierarchyType.GROUP_ID, typoGroupId);
        for (final ManagedObject fatherHierarchyMo : fatherHierarchyMos) {
            setContainsTimeLine(sourceGroupId, fatherHierarchyMo.get(UdHierarchyType.ANCESTOR_ID));
        }
    }

    /**
     * Each key is also one of its own values, so reading values alone keeps time line groups
     * flagged along with their ancestors.
     */
    private void rebuildContainsTimeLineCache() {
        this.containsTimeLineByGroupIdCache.clear();
        final Iterator<Integer> valuesIterator = this.ancestorGroupIdsByTimeLineGroupId.valuesIterator();
        while (valuesIterator.hasNext()) {
            final Integer groupId = valuesIterator.next();
            this.containsTimeLineByGroupIdCache.put(groupId, Boolean.TRUE);
        }
    }
}
