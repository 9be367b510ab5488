/*
 * Shows the results of a bucket inspection for one segment: a tree of the segment's groups on the
 * left and, on the right, one tab per inspection result, each holding a read-only text area. The
 * constructor sorts the results by start date and loads the segment's groups, language labels and
 * hierarchy links into the shared MoSet. It then turns each result's XML details into text keyed
 * by start date and group id, and only after that builds the layout. Selecting a group in the
 * tree, or switching tabs, fills the text with the messages of that group and of all its
 * descendants for the current tab's start date. Groups in error, directly or through any
 * descendant, are drawn bold and red, with a conflict icon unless they already have a special
 * icon.
 */
package com.brabetor.client.classification;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.checks.InstrumentInspectionResultDetailBuilder;
import com.brabetor.checks.classif.BucketInspectionResultDetail;
import com.brabetor.checks.classif.BucketInspectionResultDetailContainer;
import com.brabetor.client.utils.icons.ClassificationIconCache;
import com.brabetor.client.utils.icons.ClassificationIcons;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.GUISplitPanelBuilder;
import com.brabetor.gui.GuiTabbedPanelBuilder;
import com.brabetor.gui.mo.jtree.DefaultMoTreeModel;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.gui.mo.jtree.JMoTreePanel;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.metamodel.checks.InspectionResultDetailType;
import com.brabetor.metamodel.checks.InspectionResultType;
import com.brabetor.metamodel.segmentation.UdGroupLgType;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdHierarchyType;
import com.brabetor.metamodel.segmentation.UdSegmentType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

public class BucketInspectionDetailRestitutionPanel extends AbstractJMoPanel {
    /**
     * The object types fetched by loadData; moSet.reset replaces only these, so segments and
     * inspection results already in the set stay.
     */
    private static final ObjectType[] SEGMENTATION_DATA_OBJECT_TYPES = new ObjectType[]{
        UdGroupType.INSTANCE,
        UdGroupLgType.INSTANCE,
        UdHierarchyType.INSTANCE
    };

    private final MoSet moSet;
    private final MoAccess moAccess;
    /**
     * Message text per (start date, group id); addFormattedMessage appends to it and getAllMsgs
     * reads it.
     */
    private final Map<MessageKey, StringBuffer> messageByGroupIdAndDate = new HashMap<>();
    /**
     * Receives one entry per detail row, so a group can appear more than once; it is only used
     * through contains.
     */
    private final List<Integer> groupIdsInError = new ArrayList<>();
    /**
     * Start dates in the same order as the sorted resultMos, so a tab index is also an index into
     * this list.
     */
    private final List<Date> beginDates = new ArrayList<>();
    private final List<ManagedObject> resultMos;
    private final Integer segmentId;

    private final MoSelectionHandler selectionHandler;
    private final Integer cashGroupId;
    private final Integer unassignedGroupId;
    private final Integer aggregatedGroupId;
    private final MoDescriptionHandler descriptionHandler;
    /**
     * Start date of the visible tab, read by every text area's selection listener.
     */
    private Date selectedDate;

    public BucketInspectionDetailRestitutionPanel(List<ManagedObject> resultMos,
        MoAccess moAccess, MoSet moSet) {

        // resultMos is sorted in place below, so the caller's list is reordered too.
        this.resultMos = resultMos;
        // the segment id is taken from the first result
        this.segmentId = resultMos.get(0).get(InspectionResultType.ENTITY_ID);
        this.moSet = moSet;
        this.moAccess = moAccess;
        this.selectionHandler = new MoSelectionHandler();
        this.descriptionHandler = moAccess.getDescriptionHandler();

        // The segment must already be in moSet, because loadData runs later and only replaces the
        // group types.
        ManagedObject segmentMo = moSet.findMo(
            KeyBuilder.createSingle(UdSegmentType.INSTANCE, segmentId));
        this.cashGroupId = segmentMo.get(UdSegmentType.CASH_GROUP_ID);
        this.unassignedGroupId = segmentMo.get(UdSegmentType.UNASSIGNED_GROUP_ID);
        this.aggregatedGroupId = segmentMo.get(UdSegmentType.AGGREGATED_GROUP_ID);

        // Sorting by start date makes the tab order, beginDates and selectedDate line up.
        resultMos.sort(new MoFieldComparator(InspectionResultType.START_DATE));
        beginDates.addAll(MoUtils.getValues(resultMos, InspectionResultType.START_DATE));
        if(!beginDates.isEmpty()){
            selectedDate = beginDates.get(0);
        }

        // Order matters: groups must be in moSet before createLayout looks up the root group, and
        // the messages and groupIdsInError must be filled before the tree first renders.
        loadData();

        createBucketConflictDetails();

        createLayout();
    }

    /**
     * For each result, fetches its detail rows from moSet by result id and records each detail's
     * group as in error. It then converts the detail XML into bucket details and appends their
     * text under that result's start date and group. One container is shared by all details.
     */
    private void createBucketConflictDetails() {
        BucketInspectionResultDetailContainer container
            = BucketInspectionResultDetailContainer.initialiseForClient(descriptionHandler, moSet, moAccess);

        for (ManagedObject resultMo : resultMos) {
            Integer resultId = resultMo.get(InspectionResultType.ID);
            Date beginDate = resultMo.get(InspectionResultType.START_DATE);
            List<ManagedObject> detailsMos = moSet.getAll(
                InspectionResultDetailType.INSTANCE,
                new MoFieldFilter(InspectionResultDetailType.INSPECTION_RESULT_ID, resultId));

            for (ManagedObject detailsMo : detailsMos) {
                Integer groupId = detailsMo.get(InspectionResultDetailType.ENTITY_ID);
                groupIdsInError.add(groupId);
                String xmlDetails = detailsMo.get(InspectionResultDetailType.XML_RESULT);

                List<BucketInspectionResultDetail> bucketDetails
                    = InstrumentInspectionResultDetailBuilder.convert(xmlDetails);

                addFormattedMessage(bucketDetails, groupId, beginDate, container);
            }
        }
    }

    /**
     * Each detail loads its typologies into the container before it is rendered with it; several
     * details for the same key are concatenated with no separator.
     */
    private void addFormattedMessage(List<BucketInspectionResultDetail> bucketDetails,
        Integer groupId, Date beginDate, BucketInspectionResultDetailContainer container) {

        MessageKey messageKey = new MessageKey(beginDate, groupId);

        for (BucketInspectionResultDetail resultDetail : bucketDetails) {
            container.loadTypologies(resultDetail);
            String message = resultDetail.toString(groupId, container);
            getOrCreateMessageBuffer(messageKey).append(message);
        }
    }

    /**
     * Selecting through the shared selectionHandler notifies the same listeners as a tree click,
     * so every tab's text area updates.
     */
    public void selectGroupMo(Integer selectedGroupId) {
        selectionHandler.select(
            moSet.findMo(KeyBuilder.createSingle(UdGroupType.INSTANCE, selectedGroupId)));
    }

    /**
     * The panel only displays results, so it never reports changes and commit saves nothing and
     * returns false.
     */
    @Override
    public boolean isModified() {
        return false;
    }

    @Override
    public boolean commit() {
        return false;
    }

    @Override
    protected void loadData() {
        // Three queries run in one call: all groups of the segment, their labels in the language
        // of the client locale (joined on group id), and the hierarchy links whose group belongs
        // to the segment.
        List<ManagedObject> mos = moAccess.runQueries(new MoQuery[]{
            moAccess.startQuery(UdGroupType.INSTANCE,
                Constraints.equal(UdGroupType.UD_SEGMENT_ID, segmentId)).selectAll(),

            moAccess.startQuery(UdGroupLgType.INSTANCE, Constraints.and(new Constraint[]{
                    Constraints.equal(UdGroupLgType.UD_GROUP_ID, UdGroupType.ID),
                    Constraints.equal(UdGroupType.UD_SEGMENT_ID, segmentId),
                    Constraints.equal(UdGroupLgType.LANGUAGE_ISO_CODE, moAccess.getLocale().getLanguage())}))
                .selectAll(),

            moAccess.startQuery(UdHierarchyType.INSTANCE, Constraints.and(
                    Constraints.equal(UdHierarchyType.GROUP_ID, UdGroupType.ID),
                    Constraints.equal(UdGroupType.UD_SEGMENT_ID, segmentId))).selectAll()
        });

        moSet.reset(SEGMENTATION_DATA_OBJECT_TYPES, mos);
    }

    @Override
    protected void createLayout() {
        // The root group shares its id with the segment; BucketRenderer's segment icon relies on
        // the same equality.
        ManagedObject rootUdGroupMo = moSet.findMo(KeyBuilder.createSingle(UdGroupType.INSTANCE, segmentId));

        JSplitPane splitPane = GUISplitPanelBuilder.initHorizontal()
            .setLeft(createTreePanel(rootUdGroupMo))
            .setRight(createTabbedPane())
            .getSplitPane();
        setLayout(new BorderLayout());
        add(splitPane, BorderLayout.CENTER);
    }

    /**
     * The tree is built from hierarchy rows linking ANCESTOR_ID to GROUP_ID, and
     * ClassificationSorter orders each node's children.
     */
    private JMoTreePanel createTreePanel(ManagedObject rootUdGroupMo) {
        HierarchyManager hierarchyManager = HierarchyManagerBuilder.init(moSet)
            .declare(UdGroupType.ID, UdGroupType.ID,
                UdHierarchyType.ANCESTOR_ID, UdHierarchyType.GROUP_ID)
            .registerSorter(UdGroupType.INSTANCE, new ClassificationSorter(moSet))
            .get(rootUdGroupMo);

        return JMoTreeBuilder.init(
            new DefaultMoTreeModel(hierarchyManager), moSet, selectionHandler, descriptionHandler, true)
            .useObjectTypeRenderer(UdGroupType.INSTANCE,  new BucketRenderer())
            .getTreePanel();
    }

    /**
     * Adds one tab per result in start-date order, each with its own text area listening to the
     * shared selection handler.
     */
    private JTabbedPane createTabbedPane() {
        GuiTabbedPanelBuilder tabbedPanelBuilder = GuiTabbedPanelBuilder.initHorizontal();
        for (ManagedObject resultMo : resultMos) {
            tabbedPanelBuilder.add(getTitleTab(resultMo), createMessagePanel());
        }

        JTabbedPane tabbedPane = tabbedPanelBuilder.getPanel();
        // On a tab switch the tab index picks the start date (the second tab uses
        // beginDates.get(1)). The last selected group is then re-selected, which refreshes the
        // text areas for the new date.
        tabbedPane.addChangeListener(e -> {
            int selectedIndex = tabbedPane.getSelectedIndex();
            if (!beginDates.isEmpty()) {
                selectedDate = beginDates.get(selectedIndex);
                ManagedObject lastSelectedMo
                    = selectionHandler.getLastSelectedMo(UdGroupType.INSTANCE);
                if (lastSelectedMo != null) {
                    selectionHandler.forceSelect(lastSelectedMo);
                }
            }
        });
        return tabbedPane;
    }

    /**
     * Titles: no dates gives the segment's label; only a begin date gives "After <begin>"; no
     * begin date, or MIN_DATE, gives "Before <end>"; otherwise "<begin> - <end>".
     */
    private String getTitleTab(ManagedObject resultMo) {
        Date beginDate = resultMo.get(InspectionResultType.START_DATE);
        Date endDate = resultMo.get(InspectionResultType.END_DATE);

        if (beginDate == null && endDate == null) {
            ManagedObject segmentMo = moSet.findMo(
                KeyBuilder.createSingle(UdSegmentType.INSTANCE, segmentId));
            MoStringifier segmentStringifier
                = TypeStringifiers.getStringifier(UdSegmentType.INSTANCE);
            return segmentStringifier.toString(segmentMo, moSet);
        } else if (endDate == null) {
            return ATRResource.getString("After") + " " + DateUtils.formatLocalised(beginDate);
        } else if (beginDate == null || DateUtils.MIN_DATE.equals(beginDate)) {
            return ATRResource.getString("Before") + " " + DateUtils.formatLocalised(endDate);
        } else {
            return DateUtils.formatLocalised(beginDate) + " - " + DateUtils.formatLocalised(endDate);
        }
    }

    private JPanel createMessagePanel() {
        JTextArea messageArea = new JTextArea();
        messageArea.setName("message");
        // A null selection clears the area; otherwise the area shows the group's own messages plus
        // its descendants' messages for the date of the visible tab.
        selectionHandler.addListener(UdGroupType.INSTANCE, (MoSingleSelectionListener) groupMo -> {
            if (groupMo == null) {
                messageArea.setText("");
                return;
            }
            Integer groupId = groupMo.get(UdGroupType.ID);
            StringBuffer bufferMsgs = getAllMsgs(groupId, selectedDate);
            if (bufferMsgs != null) {
                messageArea.setText(bufferMsgs.toString());
            }
        });
        messageArea.setEditable(false);

        JPanel messagePanel = new JPanel(new BorderLayout());
        messagePanel.add(new JScrollPane(messageArea), BorderLayout.CENTER);
        return messagePanel;
    }

    /**
     * The group's own message comes first if it is non-empty, then each descendant's message in
     * ascending id order, each followed by a blank line. Group 5 with children 9 and 7 gives the
     * text of 5, then 7, then 9.
     */
    private StringBuffer getAllMsgs(Integer groupId, Date date) {
        List<Integer> childIds = getChildIds(groupId);
        Collections.sort(childIds);
        StringBuffer buffer = new StringBuffer();

        StringBuffer msg = messageByGroupIdAndDate.get(new MessageKey(date, groupId));
        if (msg != null && !StringUtils.isEmptyString(msg.toString())) {
            buffer.append(msg).append("\n\n");
        }
        for (Integer childId : childIds) {
            StringBuffer msg1 = messageByGroupIdAndDate.get(new MessageKey(date, childId));
            if (msg1 != null) {
                buffer.append(msg1).append("\n\n");
            }
        }
        return buffer;
    }

    /**
     * Depth-first walk over the hierarchy rows whose ancestor is the group; it collects direct
     * children and, recursively, their descendants.
     */
    private List<Integer> getChildIds(Integer groupId) {
        List<Integer> childsIds = new ArrayList<>();
        List<ManagedObject> childMos = moSet.getAll(
            UdHierarchyType.INSTANCE, mo -> groupId.equals(mo.get(UdHierarchyType.ANCESTOR_ID)));
        for (ManagedObject mo : childMos) {
            Integer childId = mo.get(UdHierarchyType.GROUP_ID);
            childsIds.add(childId);
            childsIds.addAll(getChildIds(childId));
        }
        return childsIds;
    }

    /**
     * Creates the buffer for a key on first use, so later details for the same date and group
     * append to it.
     */
    private StringBuffer getOrCreateMessageBuffer(MessageKey messageKey) {
        if (messageByGroupIdAndDate.containsKey(messageKey)) {
            return messageByGroupIdAndDate.get(messageKey);
        }
        StringBuffer messagesBuffer = new StringBuffer();
        messageByGroupIdAndDate.put(messageKey, messagesBuffer);
        return messagesBuffer;
    }

    /**
     * Orders sibling nodes by the group's EXT_CODE and falls back to Utils.compare on the objects
     * when the codes tie. Codes are cached by group id; clearCache empties the cache so the next
     * comparison reloads it from moSet.
     */
    private static class ClassificationSorter implements HierarchyManagerBuilder.Sorter {
        private final MoSet moSet;
        private final HashMap<Integer, String> cacheGroupNameById = new HashMap<>();

        ClassificationSorter(MoSet moSet) {
            this.moSet = moSet;
        }

        @Override
        public void sort(HierarchyManager.Node parent, HierarchyManager.Node[] nodes) {
            Arrays.sort(nodes, (o1, o2) -> {
                ManagedObject mo1 = o1.getMo();
                String udCode1 = getLabelToCompare(mo1);
                ManagedObject mo2 = o2.getMo();
                String udCode2 = getLabelToCompare(mo2);

                int diff = Utils.compare(udCode1, udCode2);
                if (diff == 0) {
                    return Utils.compare(mo1, mo2);
                }
                return diff;
            });
        }

        public void clearCache(){
            cacheGroupNameById.clear();
        }

        private String getLabelToCompare(ManagedObject resultMo) {
            // An empty cache triggers a full load of every group in moSet.
            if (cacheGroupNameById.isEmpty()) {
                final List<ManagedObject> all = this.moSet.getAll(UdGroupType.INSTANCE);
                for (Object item : all) {
                    ManagedObject managedObject = (ManagedObject) item;
                    this.cacheGroupNameById.put(
                        managedObject.get(UdGroupType.ID),
                        managedObject.get(UdGroupType.EXT_CODE));
                }
            }
            Integer udGroupId = resultMo.get(UdGroupType.ID);
            // A node without a group id, or a group with no cached code, sorts as an empty label.
            if (udGroupId == null) {
                return "";
            }
            String name = cacheGroupNameById.get(udGroupId);
            if (name == null) {
                return "";
            }
            return name;
        }
    }

    /**
     * Icon precedence: the segment root and the cash, unassigned and aggregated groups keep their
     * own icons even when in error; any other group gets the conflict icon if it or a descendant
     * is in error, else a folder.
     */
    private class BucketRenderer implements JMoTreeBuilder.ItemRenderer {
        @Override
        public ImageIcon getIcon(ManagedObject groupMo, boolean selected, boolean expanded, boolean leaf) {
            Integer groupId = groupMo.get(UdGroupType.ID);
            if(groupId.equals(segmentId)) {
                return ClassificationIconCache.ICON_SEGMENT;
            }
            if(groupId.equals(cashGroupId)) {
                return ClassificationIconCache.ICON_CASH_GROUP;
            }
            if(groupId.equals(unassignedGroupId)) {
                return ClassificationIconCache.ICON_UNASSIGNED_GROUP;
            }
            if(groupId.equals(aggregatedGroupId)) {
                return ClassificationIconCache.ICON_OTHER_GROUP;
            }
            if (hasError(groupMo)) {
                return ClassificationIcons.IN_CONFLICT_ICON;
            }
            return ClassificationIconCache.ICON_FOLDER;
        }

        @Override
        public Font getFont(Font defaultFont, ManagedObject groupMo,
            boolean selected, boolean expanded, boolean leaf) {

            if (hasError(groupMo)) {
                return defaultFont.deriveFont(Font.BOLD);
            }
            return defaultFont.deriveFont(Font.PLAIN);
        }

        /**
         * A group is in error if it is listed itself or any descendant is; the subtree is walked
         * again on each call, so every render of a node walks its subtree.
         */
        private boolean hasError(ManagedObject groupMo) {
            Integer groupId = groupMo.get(UdGroupType.ID);
            boolean hasError = hasChildrenInError(groupId);
            return groupIdsInError.contains(groupId) || hasError;
        }

        @Override
        public Color getTextColor(ManagedObject groupMo, boolean isSelected,
            boolean expanded, boolean leaf) {

            // The text colour is left undecided when there is no group object.
            if (groupMo == null) {
                return null;
            }

            if (hasError(groupMo)) {
                // Selected rows stay white so they remain readable on the selection background;
                // unselected rows in error are red.
                return isSelected ? Color.WHITE : Color.RED;
            }
            return isSelected ? Color.WHITE : Color.BLACK;
        }

        /**
         * Recursive search down the hierarchy rows that stops at the first descendant found in
         * groupIdsInError.
         */
        private boolean hasChildrenInError(Integer groupId) {
            List<ManagedObject> mos = moSet.getAll(UdHierarchyType.INSTANCE,
                mo -> groupId.equals(mo.get(UdHierarchyType.ANCESTOR_ID)));
            for (ManagedObject mo : mos) {
                if (groupIdsInError.contains(mo.get(UdHierarchyType.GROUP_ID))) {
                    return true;
                }
                if(hasChildrenInError(mo.get(UdHierarchyType.GROUP_ID))) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Map key pairing a start date with a group id. A null date is allowed and equals another null
     * date, but groupId must be non-null because equals and hashCode dereference it.
     */
    private static class MessageKey {
        final Date beginDate;
        final Integer groupId;

        private MessageKey(Date beginDate, Integer groupId) {
            this.beginDate = beginDate;
            this.groupId = groupId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            MessageKey that = (MessageKey) o;

            if (beginDate != null ? !beginDate.equals(that.beginDate) : that.beginDate != null) {
                return false;
            }
            return groupId.equals(that.groupId);
        }

        @Override
        public int hashCode() {
            int result = beginDate != null ? beginDate.hashCode() : 0;
            // The date hash is scaled by 29 and the group hash is added, so the same group on
            // different dates gives distinct hashes.
            result = 29 * result + groupId.hashCode();
            return result;
        }
    }
}
