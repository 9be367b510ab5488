/*
 * Displays the inspection details of a result selected elsewhere. The panel shows a tree of
 * classification groups with instrument entries, a status filter combo above the tree, and a
 * styled message pane beside it. loadResults fills the shared moSet first: the results, their
 * parameters, and the groups and hierarchy of each segment named by a CLASSIFICATION parameter.
 * Selecting a result then loads its detail rows, builds temporary instrument mos and rebuilds the
 * split pane around a HierarchyManager rooted at the segment's group. Node visitors walk that
 * hierarchy to work out each group's most severe status for coloring, and to write the messages of
 * the selected node into the pane.
 */
package com.brabetor.client.classification;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.instrument.OpenInstrumentAction;
import com.brabetor.client.utils.classification.UdGroupComparable;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.OrFilter;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.jtree.DefaultMoTreeModel;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.jtree.JMoTree;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.gui.mo.jtree.JMoTreePanel;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.checks.InspectionResultDetailType;
import com.brabetor.metamodel.checks.InspectionResultParameterType;
import com.brabetor.metamodel.checks.InspectionResultType;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;
import com.brabetor.metamodel.segmentation.UdGroupLgType;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdHierarchyType;
import com.brabetor.metamodel.typology.TInspectionStatusLgType;
import com.brabetor.metamodel.typology.TInspectionStatusType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The panel holds at most one child, the split pane built by updateDetailPanel. Each result
 * selection removes it and may rebuild it.
 */
public class InspectionDetailRestitutionPanel extends JPanel {

    private static final Log LOG = LogFactory.getLog(InspectionDetailRestitutionPanel.class);

    /**
     * Names under which createMessageArea registers styles in the message pane's document.
     * MessageBuilderNodeVisitor looks the styles up again by these names, so the two sides must
     * match.
     */
    private static final String ERROR_STYLE = "error";
    private static final String WARNING_STYLE = "warning";
    private static final String TITLE_STYLE = "title";

    /**
     * Shared by the tree renderers and the message styles, so a status shows in the same color in
     * the tree and in the pane.
     */
    private static final Color ERROR_COLOR = Color.RED.darker();
    private static final Color WARN_COLOR = Color.YELLOW.darker();
    private static final Color INFO_COLOR = Color.BLUE.darker();

    /**
     * The types that loadResults fills in one reset and that clear empties together.
     */
    private static final ObjectType[] RESULT_OBJECT_TYPES = {
            InspectionResultType.INSTANCE,
            InspectionResultParameterType.INSTANCE,
            InspectionResultDetailType.INSTANCE
    };

    /**
     * loadResults resets these types with groups, group labels and hierarchy rows only. That reset
     * also empties any instrument references that loadDetails left for an earlier selection.
     */
    private static final ObjectType[] SEGMENTATION_DATA_OBJECT_TYPES = {
            UdGroupType.INSTANCE,
            UdGroupLgType.INSTANCE,
            UdHierarchyType.INSTANCE,
            ATTRInstrRefType.INSTANCE
    };

    /**
     * Built over moSet and used here only to create the status filter combo.
     */
    private final JMoEditorFactory editorFactory;
    private final MoSelectionHandler selectionHandler;
    private final MoSet moSet;
    private final MoAccess moAccess;
    /**
     * Cache of detail rows keyed by result id, each list sorted by detail ID. clear does not empty
     * it, so the cache lasts for the whole life of the panel.
     */
    private final Map<Integer, List<ManagedObject>> detailsMosByResultId = new HashMap<>();

    /**
     * These fields are rebuilt for each selected result. hierarchyManager is null whenever no tree
     * is shown, and the listeners check for that before walking it.
     */
    private OpenInstrumentAction openInstrumentAction;
    private JMoTree moTree;
    private ManagedObject rootUdGroupMo;
    private JMoComboBox statusComboBox;
    /**
     * Text returned by TemporaryInstrMoBuilder for the current result. Each message walk writes it
     * as the title line at the top of the pane.
     */
    private String genericMsg = "";
    private HierarchyManager hierarchyManager;

    /**
     * moAccess must be assigned before loadData, which queries through it. moSet must exist before
     * the editor factory is built over it.
     */
    public InspectionDetailRestitutionPanel(MoSelectionHandler selectionHandler, MoAccess moAccess, Component parent) {
        super(new GridBagLayout());

        this.selectionHandler = selectionHandler;
        this.moAccess = moAccess;

        this.moSet = loadData();
        this.editorFactory = new JMoEditorFactory(moSet, selectionHandler, moAccess.getDescriptionHandler(), false);

        addListeners(parent);
    }

    private void addListeners(Component parent) {
        // The busy cursor is released in the finally block even on the early return. That return
        // revalidates and repaints first, so when the result has no classification segment the panel
        // is shown empty after removeAll.
        selectionHandler.addListener(InspectionResultType.INSTANCE, (MoSingleSelectionListener) resultMo -> {
            try {
                GUIUtils.busyOn(parent);
                // These are reset before anything else, so a result with no classification segment
                // leaves no hierarchy or title behind for the tree listeners.
                hierarchyManager = null;
                genericMsg = "";

                // Drops the previous split pane; a null selection leaves the panel empty.
                removeAll();
                if (resultMo != null) {
                    Integer resultId = resultMo.get(InspectionResultType.ID);
                    // The temporary instrument mos must be in moSet before updateDetailPanel
                    // builds the tree over them. The root group comes from parameter rows that
                    // loadResults already loaded.
                    loadDetails(resultId);
                    rootUdGroupMo = getRootUdGroupMo(resultId);

                    if (rootUdGroupMo == null) {
                        revalidate();
                        repaint();
                        return;
                    }
                    updateDetailPanel();
                }
            } finally {
                GUIUtils.busyOff(parent);
            }
            revalidate();
            repaint();
        });
    }

    /**
     * Detail rows are queried only the first time a result is selected and are read from the cache
     * afterwards. Instrument references and temporary instrument mos are rebuilt on every call.
     * For example, selecting result 7 twice runs the detail query once but the reference query
     * twice.
     */
    private void loadDetails(Integer resultId) {
        List<ManagedObject> detailMos;
        // Register detail mos in order to avoid loading them twice
        if (!detailsMosByResultId.containsKey(resultId)) {
            detailMos = moAccess.runQueries(
                    moAccess
                            .startQuery(InspectionResultDetailType.INSTANCE, Constraints.equal(InspectionResultDetailType.INSPECTION_RESULT_ID, resultId))
                            .selectAll()
            );
            detailMos.sort((new MoFieldComparator(InspectionResultDetailType.ID)));
            detailsMosByResultId.put(resultId, detailMos);
        } else {
            detailMos = detailsMosByResultId.get(resultId);
        }
        // Puts this result's detail rows into moSet under the detail type before the builder,
        // which is given moSet, runs.
        moSet.reset(new ObjectType[]{InspectionResultDetailType.INSTANCE}, detailMos);

        // Joins instrument references to this result's detail rows through ENTITY_ID and fetches
        // only the NAME column.
        List<ManagedObject> instrRefMos = moAccess.runQueries(
                moAccess
                        .startQuery(ATTRInstrRefType.INSTANCE, Constraints.and(
                                Constraints.equal(ATTRInstrRefType.ID, InspectionResultDetailType.ENTITY_ID),
                                Constraints.equal(InspectionResultDetailType.INSPECTION_RESULT_ID, resultId)
                        ))
                        .select(ATTRInstrRefType.NAME)
        );
        moSet.reset(new ObjectType[]{ATTRInstrRefType.INSTANCE}, instrRefMos);

        // The builder turns the detail rows into InspectionInstrType mos. The hierarchy attaches
        // these to groups by GROUP_ID and filters them by RESULT_ID and STATUS_ID. genericMsg is
        // read only after createTemporaryMos has run.
        TemporaryInstrMoBuilder instrMoBuilder = new TemporaryInstrMoBuilder(moSet, moAccess.getDescriptionHandler());
        List<ManagedObject> temporaryMos = instrMoBuilder.createTemporaryMos(detailMos);
        moSet.reset(new ObjectType[]{InspectionInstrType.INSTANCE}, temporaryMos);
        genericMsg = instrMoBuilder.getGenericMessage();
    }

    /**
     * Loads the status rows once, with their labels in the locale's language. The filter combo
     * lists these rows and StatusStringifier labels them.
     */
    private MoSet loadData() {
        return MoSetBuilder
                .init(moAccess.getLocale())
                .addAll(moAccess
                        .runQueries(moAccess.startQuery(TInspectionStatusType.INSTANCE).selectAll(),
                                moAccess.startQuery(TInspectionStatusLgType.INSTANCE, Constraints.equal(TInspectionStatusLgType.LANGUAGE_ISO_CODE, moAccess.getLocale().getLanguage())).selectAll()
                        )
                ).getMoSet();
    }

    /**
     * Empties every data type the panel loads except the status rows, and drops the tree. The
     * detail cache is kept. Only revalidate is called here, not repaint.
     */
    public void clear() {
        moSet.reset(RESULT_OBJECT_TYPES, Collections.emptyList());
        moSet.reset(SEGMENTATION_DATA_OBJECT_TYPES, Collections.emptyList());
        moSet.reset(new ObjectType[]{InspectionInstrType.INSTANCE}, Collections.emptyList());
        hierarchyManager = null;
        this.removeAll();
        this.revalidate();
    }

    /**
     * One runQueries call fetches the results matching the constraint, plus the parameter rows
     * joined to those results through INSPECTION_RESULT_ID. Each distinct non-null segment is then
     * loaded once. For example, results A and B both on segment 5 plus result C with no
     * CLASSIFICATION parameter load segment 5 once and skip C.
     */
    public List<ManagedObject> loadResults(Constraint commonConstraint) {
        // Reset current data
        this.clear();

        List<ManagedObject> resultMos = moAccess
                .runQueries(
                        moAccess
                                .startQuery(InspectionResultType.INSTANCE, commonConstraint)
                                .selectAll(),
                        moAccess
                                .startQuery(InspectionResultParameterType.INSTANCE, Constraints.and(
                                        Constraints.equal(InspectionResultParameterType.INSPECTION_RESULT_ID, InspectionResultType.ID),
                                        commonConstraint
                                ))
                                .selectAll()
                );
        moSet.reset(RESULT_OBJECT_TYPES, resultMos);

        // Load segmentation ud groups and ud hierarchies
        Set<ManagedObject> segmentationData = new HashSet<>();
        // getSegmentId reads the parameter rows that the reset above has just placed in moSet.
        List<ManagedObject> results = moSet.getAll(InspectionResultType.INSTANCE);
        List<Integer> loadedSegment = new ArrayList<>();
        for (ManagedObject resultMo : results) {
            Integer resultId = resultMo.get(InspectionResultType.ID);
            Integer segmentId = getSegmentId(resultId);
            if (!loadedSegment.contains(segmentId) && segmentId != null) {
                segmentationData.addAll(loadSegmentationData(segmentId));
                loadedSegment.add(segmentId);
            }
        }
        // The groups, labels and hierarchy rows of all segments are collected first and stored in
        // a single reset.
        moSet.reset(SEGMENTATION_DATA_OBJECT_TYPES, segmentationData);

        // The caller gets the result mos followed by all loaded parameter mos in one list.
        results.addAll(moSet.getAll(InspectionResultParameterType.INSTANCE));
        return results;
    }

    /**
     * The combo is created before the tree. BucketRenderer reads statusComboBox whenever it colors
     * a group, and the combo callback checks moTree for null because the tree may not exist yet
     * when it runs.
     */
    private void updateDetailPanel() {

        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        // The left side gets 40% of any extra width, and the divider starts 300 pixels from the
        // left.
        splitPane.setResizeWeight(.4);
        splitPane.setOneTouchExpandable(true);
        splitPane.setContinuousLayout(true);

        JPanel leftPanel = new JPanel(new BorderLayout());

        // Tree selection has its own handler, separate from the outer result selection. The
        // message-area listeners and the open-instrument action all read from it.
        MoSelectionHandler treeSelectionHandler = new MoSelectionHandler();

        leftPanel.add(createFilterCombo(), BorderLayout.NORTH);
        leftPanel.add(createTreePanel(treeSelectionHandler), BorderLayout.CENTER);

        splitPane.add(leftPanel, "left");
        splitPane.add(createMessageArea(treeSelectionHandler), "right");
        splitPane.setDividerLocation(300);

        add(
                splitPane,
                new GridBagConstraints(0, 0, 1, 1, 1.0D, 1.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0)
        );

    }

    /**
     * Only reached from updateDetailPanel after a non-null result selection, so resultMo is not
     * null here. The first hierarchy keeps every instrument of the result whatever its status. The
     * bucket statuses are computed once from this full hierarchy and are not recomputed when the
     * filter changes.
     */
    private JMoTreePanel createTreePanel(MoSelectionHandler treeSelectionHandler) {
        ManagedObject resultMo = selectionHandler.getLastSelectedMo(InspectionResultType.INSTANCE);
        createHierarchyManager(new MoFieldFilter(InspectionInstrType.RESULT_ID, resultMo.get(InspectionResultType.ID)));

        final StatusBucketVisitor bucketVisitor = new StatusBucketVisitor();
        // Walks the whole hierarchy before the tree is rendered, so every group has a status when
        // BucketRenderer asks for it.
        hierarchyManager.process(bucketVisitor);

        JMoTreePanel treePanel = JMoTreeBuilder
                .init(new DefaultMoTreeModel(hierarchyManager), moSet, treeSelectionHandler, moAccess.getDescriptionHandler(), true)
                .useObjectTypeRenderer(UdGroupType.INSTANCE, new BucketRenderer(bucketVisitor))
                .useObjectTypeRenderer(InspectionInstrType.INSTANCE, new InstrRenderer())
                .getTreePanel();

        moTree = treePanel.getTree();

        // The open action is added both to the panel's actions and to the right-click menu. Either
        // way it reads the same tree selection.
        JMoPopupMenu jMoPopupMenu = JMoPopupMenu.getDefaultTreePopupMenu(moTree);
        createOpenInstrumentAction(treeSelectionHandler);
        treePanel.addAction(openInstrumentAction, "openInstrumentAction");
        jMoPopupMenu.addAction(openInstrumentAction);
        moTree.setPopupMenu(jMoPopupMenu);
        moTree.setShowsRootHandles(true);
        return treePanel;
    }

    /**
     * Chooses an instrument node's icon and text color from its STATUS_ID. Returning null leaves
     * the tree's default in place. Selected rows always keep the default text color, and any
     * status other than error or warning is drawn in INFO_COLOR.
     */
    private static class InstrRenderer implements JMoTreeBuilder.ItemRenderer {

        private static final ImageIcon ERROR_ICON = IconsResource.getImageIcon("error.icon16");
        private static final ImageIcon WARNING_ICON = IconsResource.getImageIcon("warning.icon");

        @Override
        public ImageIcon getIcon(ManagedObject instrMo, boolean selected, boolean expanded, boolean leaf) {
            Integer instrStatus = instrMo.get(InspectionInstrType.STATUS_ID);
            if (TInspectionStatusType.MO_ERROR.getId().equals(instrStatus)) {
                return ERROR_ICON;
            }
            if (TInspectionStatusType.MO_WARNING.getId().equals(instrStatus)) {
                return WARNING_ICON;
            }
            return null;
        }

        @Override
        public Font getFont(Font defaultFont, ManagedObject dataObject, boolean selected, boolean expanded, boolean leaf) {
            return null;
        }

        @Override
        public Color getTextColor(ManagedObject instrMo, boolean selected, boolean expanded, boolean leaf) {
            if (selected) {
                return null;
            }
            Integer instrStatus = instrMo.get(InspectionInstrType.STATUS_ID);
            if (TInspectionStatusType.MO_ERROR.getId().equals(instrStatus)) {
                return ERROR_COLOR;
            }
            if (TInspectionStatusType.MO_WARNING.getId().equals(instrStatus)) {
                return WARN_COLOR;
            }
            return INFO_COLOR;
        }

    };

    /**
     * The supplier looks up the instrument id at the moment the action runs, and returns null when
     * no instrument is selected. The action starts disabled; the instrument selection listener in
     * createMessageArea enables it.
     */
    private void createOpenInstrumentAction(MoSelectionHandler treeSelectionHandler) {
        this.openInstrumentAction = new OpenInstrumentAction(moAccess, () -> {
            ManagedObject instrMo = treeSelectionHandler.getLastSelectedMo(InspectionInstrType.INSTANCE);
            if (instrMo == null) {
                return null;
            }
            return instrMo.get(InspectionInstrType.INSTR_ID);
        });
        this.openInstrumentAction.setEnabled(false);
    }

    /**
     * rootUdGroupMo must be set before this runs, because it is the root of the hierarchy. Groups
     * are linked to child groups through hierarchy rows, from ANCESTOR_ID to GROUP_ID. Instruments
     * are linked to their group through GROUP_ID and kept only when childFilter accepts them.
     * Children of groups are ordered by InspectionSorter.
     */
    private void createHierarchyManager(MoFilter childFilter) {
        // Create hierarchy manager
        this.hierarchyManager = HierarchyManagerBuilder
                .init(moSet)
                .declare(UdGroupType.ID, UdGroupType.ID, UdHierarchyType.ANCESTOR_ID, UdHierarchyType.GROUP_ID) // Root to Group
                .declare(UdGroupType.ID, InspectionInstrType.GROUP_ID, MoFilter.ALL, childFilter) // Group to Instr
                .registerSorter(UdGroupType.INSTANCE, new InspectionSorter(moSet))
                .get(rootUdGroupMo);
    }

    private JMoComboBox createFilterCombo() {
        // Each selection of a status builds a new hierarchy with a filter for that status and
        // swaps it into the existing tree as a new model. A null selection, or no selected result,
        // leaves the tree unchanged.
        statusComboBox = editorFactory.getSelectionComboBox(
                TInspectionStatusType.EXT_NAME,
                new StatusMoFilter(),
                false,
                mo -> {
                    if (mo == null) return;
                    ManagedObject resultMo = selectionHandler.getLastSelectedMo(InspectionResultType.INSTANCE);
                    if (resultMo == null) return;

                    hierarchyManager = null;
                    createHierarchyManager(createResultMoFilter(resultMo.get(InspectionResultType.ID), mo));

                    DefaultMoTreeModel defaultTreeModel = new DefaultMoTreeModel(hierarchyManager);
                    if (moTree != null) {
                        moTree.setModel(defaultTreeModel);
                        moTree.revalidate();
                    }

                },
                new StatusStringifier());
        statusComboBox.setEnabled(true);
        // Starts on the show-all status, which keeps the first tree unfiltered.
        statusComboBox.setSelectedItem(TInspectionStatusType.MO_DEFAULT);
        JComponentUtils.resizeComponent(statusComboBox, new Dimension(250, 20));
        statusComboBox.setName("treeStatusFilterCombo");

        return statusComboBox;
    }

    /**
     * Filter of the status combo, excluding the status with id 2.
     */
    private static class StatusMoFilter implements MoFilter {
        @Override
        public boolean accept(ManagedObject mo) {
            Integer statusId = mo.get(TInspectionStatusType.ID);
            return !Integer.valueOf(2).equals(statusId);
        }
    }

    /**
     * Labels the default, error and info statuses from resources. Any other status is shown as
     * empty text.
     */
    private static class StatusStringifier implements MoStringifier {
        @Override
        public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
            if (TInspectionStatusType.MO_DEFAULT.get(TInspectionStatusType.ID).equals(mo.get(TInspectionStatusType.ID))) {
                return ATRResource.getString("ShowAll");
            }
            if (TInspectionStatusType.MO_ERROR.get(TInspectionStatusType.ID).equals(mo.get(TInspectionStatusType.ID))) {
                return ATRResource.getString("error");
            }
            if (TInspectionStatusType.MO_INFO.get(TInspectionStatusType.ID).equals(mo.get(TInspectionStatusType.ID))) {
                return ATRResource.getString("classification.validated");
            }
            return "";
        }
    }

    /**
     * Always restricts instruments to the result. The error choice also keeps STATUS_ID 3 or 2,
     * the info choice keeps only the info id, and any other choice, such as show-all, adds no
     * status filter. For example, choosing error for result 7 keeps the instruments of result 7
     * with status 3 or 2.
     */
    private MoFilter createResultMoFilter(Integer resultId, ManagedObject mo) {
        MoFilter defaultFilter = new MoFieldFilter(InspectionInstrType.RESULT_ID, resultId);
        MoFilter moFilter = defaultFilter;
        if (TInspectionStatusType.MO_ERROR.getId().equals(mo.get(TInspectionStatusType.ID))) {
            OrFilter errorFilter = new OrFilter(
                    new MoFieldFilter(InspectionInstrType.STATUS_ID, 3),
                    new MoFieldFilter(InspectionInstrType.STATUS_ID, 2)
            );
            moFilter = createFilter(defaultFilter, errorFilter);
        }
        if (TInspectionStatusType.MO_INFO.getId().equals(mo.get(TInspectionStatusType.ID))) {
            moFilter = createFilter(defaultFilter, new MoFieldFilter(InspectionInstrType.STATUS_ID, TInspectionStatusType.MO_INFO.getId()));
        }
        return moFilter;
    }

    /**
     * Both filters must accept the mo, and a null mo is rejected before either filter is called.
     */
    private MoFilter createFilter(MoFilter defaultFilter, MoFilter statusIdFilter) {
        return mo -> mo != null && defaultFilter.accept(mo) && statusIdFilter.accept(mo);
    }

    /**
     * The styles are stored in the pane's own document, where the visitor looks them up by name.
     * Selecting an instrument enables the open action and writes its messages; clearing the text
     * is left to the visitor's root step. Selecting a group clears the text even when no hierarchy
     * exists.
     */
    private JScrollPane createMessageArea(MoSelectionHandler treeSelectionHandler) {

        final JTextPane messageArea = new JTextPane();
        StyledDocument doc = messageArea.getStyledDocument();

        // Default style
        Style defaultStyle = StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE);

        // Create error style
        Style styleError = doc.addStyle(ERROR_STYLE, defaultStyle);
        StyleConstants.setBold(styleError, true);
        StyleConstants.setForeground(styleError, ERROR_COLOR);

        // Create warn style
        Style styleWarning = doc.addStyle(WARNING_STYLE, defaultStyle);
        StyleConstants.setBold(styleWarning, true);
        StyleConstants.setForeground(styleWarning, WARN_COLOR);

        // Create title style
        Style styleTitle = doc.addStyle(TITLE_STYLE, defaultStyle);
        StyleConstants.setBold(styleTitle, true);

        messageArea.setEditable(false);
        messageArea.setName("message");

        JScrollPane scrollPane = new JScrollPane();
        scrollPane.setViewportView(messageArea);

        treeSelectionHandler.addListener(InspectionInstrType.INSTANCE, (MoSingleSelectionListener) instrMo -> {
            openInstrumentAction.setEnabled(instrMo != null);
            if (instrMo != null && hierarchyManager != null) {
                hierarchyManager.process(new MessageBuilderNodeVisitor(instrMo, messageArea, genericMsg));
            }
        });

        treeSelectionHandler.addListener(UdGroupType.INSTANCE, (MoSingleSelectionListener) groupMo -> {
            messageArea.setText("");
            if (groupMo != null && hierarchyManager != null) {
                hierarchyManager.process(new MessageBuilderNodeVisitor(groupMo, messageArea, genericMsg));
            }
        });

        return scrollPane;
    }

    /**
     * Walks the whole hierarchy from the root but writes only while shouldLog is set. That flag is
     * switched on when entering the selected node and off when leaving it. While it is on, each
     * instrument node passed to process appends its MESSAGE.
     */
    private static class MessageBuilderNodeVisitor implements HierarchyManager.NodeVisitor {

        private final ManagedObject selectedMo;
        private final JTextPane messageArea;
        private boolean shouldLog = false;
        private final String msg;

        MessageBuilderNodeVisitor(ManagedObject selectedMo, JTextPane messageArea, String msg) {
            this.selectedMo = selectedMo;
            this.messageArea = messageArea;
            this.msg = msg;
        }

        @Override
        public void enter(HierarchyManager.Node node) {
            // The root node has no parent, so each walk starts by clearing the pane and writing
            // msg as the bold title.
            if (node.getParent() == null) {
                messageArea.setText("");
                addMessage(msg, messageArea.getStyledDocument().getStyle(TITLE_STYLE));
            }
            if (node.getKey().equals(selectedMo.getKey())) {
                shouldLog = true;
            }
        }

        @Override
        public void process(HierarchyManager.Node node) {
            if (shouldLog && InspectionInstrType.INSTANCE.equals(node.getKey().getObjectType())) {
                Integer instrStatus = node.getMo().get(InspectionInstrType.STATUS_ID);
                Style style = StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE);
                // Status 3 is written in the error style and status 2 in the warning style. Any
                // other status uses the default style.
                if (Integer.valueOf(3).equals(instrStatus)) {
                    style = messageArea.getStyledDocument().getStyle(ERROR_STYLE);
                }
                if (Integer.valueOf(2).equals(instrStatus)) {
                    style = messageArea.getStyledDocument().getStyle(WARNING_STYLE);
                }
                addMessage(node.getMo().get(InspectionInstrType.MESSAGE), style);
            }
        }

        /**
         * A newline goes before each text except when the document is empty. For example, "A" then
         * "B" gives "A\nB". If the title was an empty string the document is still empty, so the
         * first message gets no leading newline.
         */
        private void addMessage(final String str, final Style style) {
            try {
                StyledDocument styledDocument = messageArea.getStyledDocument();
                int length = styledDocument.getLength();
                styledDocument.insertString(
                        length,
                        length == 0 ? str : "\n" + str,
                        style
                );
            } catch (BadLocationException e) {
                LOG.error(e);
            }
        }

        @Override
        public void leave(HierarchyManager.Node node) {
            if (node.getKey().equals(selectedMo.getKey())) {
                shouldLog = false;
                // Moves the caret back to the start, which returns the view to the top after
                // appending.
                messageArea.setCaretPosition(0);
            }
        }

    }

    /**
     * currentPath holds the keys of the group nodes entered but not yet left, meaning the groups
     * above the current node. Each instrument pushes its status into every group on that path. For
     * example, with root R, group G and an error instrument under G, both R and G become error.
     */
    private static class StatusBucketVisitor implements HierarchyManager.NodeVisitor {

        private final Map<Key, Integer> statusByGroupKey = new HashMap<>();
        private final List<Key> currentPath = new ArrayList<>();

        @Override
        public void enter(HierarchyManager.Node node) {
            if (UdGroupType.INSTANCE.equals(node.getKey().getObjectType())) {
                currentPath.add(node.getKey());
            }
        }

        @Override
        public void process(HierarchyManager.Node node) {
            if (InspectionInstrType.INSTANCE.equals(node.getKey().getObjectType())) {
                Integer currentStatus = node.getMo().get(InspectionInstrType.STATUS_ID);
                for (Key key : currentPath) {
                    updateBucketStatus(key, currentStatus);
                }
            }
        }

        @Override
        public void leave(HierarchyManager.Node node) {
            if (UdGroupType.INSTANCE.equals(node.getKey().getObjectType())) {
                // Removes by key, not by position, so it relies on group keys being unique along a
                // path.
                currentPath.remove(node.getKey());
            }
        }

        /**
         * "Update" algorithm for bucket status.<br/>
         * Keeps the most severe status of a bucket:
         * <ul>
         *     <li>An {@link TInspectionStatusType#MO_ERROR} always replaces the current status</li>
         *     <li>A {@link TInspectionStatusType#MO_WARNING} only replaces an {@link TInspectionStatusType#MO_INFO}</li>
         * </ul>
         */
        private void updateBucketStatus(Key key, Integer currentStatus) {
            // Traces of the rule: warning then error ends as error, while error then warning stays
            // error, because the stored value is no longer info.
            if (TInspectionStatusType.MO_ERROR.getId().equals(currentStatus)) {
                statusByGroupKey.put(key, currentStatus);
            } else {
                Integer status = getBucketStatus(key);
                if (TInspectionStatusType.MO_WARNING.getId().equals(currentStatus) // currentStatus is a warning
                        && TInspectionStatusType.MO_INFO.getId().equals(status)) // initial status is replaced
                {
                    statusByGroupKey.put(key, currentStatus);
                }
                // else do nothing : a status is already present
            }
        }

        /**
         * Stores info for a key on its first lookup, so the first warning finds info and replaces
         * it. A group with no instruments, even one first asked for by the renderer, reads as
         * info.
         */
        private Integer getBucketStatus(Key key) {
            if (statusByGroupKey.containsKey(key)) {
                return statusByGroupKey.get(key);
            } else {
                Integer status = TInspectionStatusType.MO_INFO.getId();
                statusByGroupKey.put(key, status);
                return status;
            }
        }

    }

    /**
     * Not static, because it reads the outer statusComboBox. Leaf groups get a closed-folder icon
     * and groups with children an open one. Status colors are applied only under the error or
     * show-all filter, and never to selected rows.
     */
    private class BucketRenderer implements JMoTreeBuilder.ItemRenderer {

        private final StatusBucketVisitor bucketVisitor;

        BucketRenderer(StatusBucketVisitor bucketVisitor) {
            this.bucketVisitor = bucketVisitor;
        }

        @Override
        public ImageIcon getIcon(ManagedObject groupMo, boolean selected, boolean expanded, boolean leaf) {
            return leaf ?
                    // Classification group
                    IconsResource.getImageIcon("tree.FolderClosed")
                    :
                    // Bucket group
                    IconsResource.getImageIcon("tree.FolderOpened");
        }

        @Override
        public Font getFont(Font defaultFont, ManagedObject groupMo, boolean selected, boolean expanded, boolean leaf) {
            return null;
        }

        @Override
        public Color getTextColor(ManagedObject groupMo, boolean selected, boolean expanded, boolean leaf) {
            if (groupMo == null || selected) {
                return null;
            }

            // Uses the statuses computed from the unfiltered hierarchy, so a group's color does
            // not change when the filter hides some of its instruments.
            Integer bucketStatus = bucketVisitor.getBucketStatus(groupMo.getKey());
            ManagedObject selectedStatusMo = (ManagedObject) statusComboBox.getSelectedItem();
            Integer selectedStatusId = selectedStatusMo.get(TInspectionStatusType.ID);

            // Only show status when show all or show errors is activated
            if (TInspectionStatusType.MO_ERROR.getId().equals(selectedStatusId) || TInspectionStatusType.MO_DEFAULT.getId().equals(selectedStatusId)) {
                if (TInspectionStatusType.MO_ERROR.getId().equals(bucketStatus)) {
                    return ERROR_COLOR;
                }
                if (TInspectionStatusType.MO_WARNING.getId().equals(bucketStatus)) {
                    return WARN_COLOR;
                }
            }

            return null;
        }

    }

    /**
     * Comparator sorting inspection tree items.<br/>
     * The priority order is next:
     * <ul>
     *      <li>UD Groups, sorted thanks to {@link UdGroupComparable}</li>
     *      <li>Instruments:
     *          <ol>
     *              <li>By name (alphabetical)</li>
     *              <li>By status id (descending)</li>
     *          </ol>
     *      </li>
     * </ul>
     */
    private static class InspectionSorter implements HierarchyManagerBuilder.Sorter {

        private final MoSet moSet;

        private InspectionSorter(MoSet moSet) {
            this.moSet = moSet;
        }

        @Override
        public void sort(HierarchyManager.Node parent, HierarchyManager.Node[] nodes) {
            Arrays.sort(nodes, (node1, node2) -> {
                ManagedObject mo1 = node1.getMo();
                ManagedObject mo2 = node2.getMo();

                ObjectType objectType1 = mo1.getObjectType();
                ObjectType objectType2 = mo2.getObjectType();

                if (UdGroupType.INSTANCE.equals(objectType1) && UdGroupType.INSTANCE.equals(objectType2)) {
                    return compareGroupMos(mo1, mo2);
                }

                if (InspectionInstrType.INSTANCE.equals(objectType1) && InspectionInstrType.INSTANCE.equals(objectType2)) {
                    return compareInstrMos(mo1, mo2);
                }

                // Any mixed pair puts the group first: -1 when the first node is a group,
                // otherwise 1.
                return UdGroupType.INSTANCE.equals(objectType1) ? -1 : 1;
            });
        }

        private int compareGroupMos(ManagedObject groupMo1, ManagedObject groupMo2) {
            // Both groups are turned into comparables that can read moSet, and Utils.compare then
            // orders those two values.
            Comparable comparable1 = UdGroupComparable.createComparable(groupMo1, moSet);
            Comparable comparable2 = UdGroupComparable.createComparable(groupMo2, moSet);
            return Utils.compare(comparable1, comparable2);
        }

        private int compareInstrMos(ManagedObject mo1, ManagedObject mo2) {
            // For two instruments both named "X" with status 3 and status 2, the names tie, so the
            // status-3 entry comes first.
            int res = StringUtils.compare(mo1.get(InspectionInstrType.NAME), mo2.get(InspectionInstrType.NAME));
            if (res != 0) {
                return res;
            }

            // If same name, sort on status (descending)
            return Utils.compare(mo2.get(InspectionInstrType.STATUS_ID), mo1.get(InspectionInstrType.STATUS_ID));
        }

        @Override
        public void clearCache() {
            // Do nothing in this case
        }

    }

    /**
     * The root group is the one whose ID equals the segment id. The result is null when the result
     * has no CLASSIFICATION parameter or that group is not in moSet.
     */
    private ManagedObject getRootUdGroupMo(Integer resultId) {
        Integer segmentId = getSegmentId(resultId);
        if (segmentId != null) {
            return moSet.findMo(KeyBuilder.createSingle(UdGroupType.INSTANCE, segmentId));
        }
        return null;
    }

    /**
     * Reads the parameter rows that loadResults placed in moSet. The first row whose PARAMETER is
     * "CLASSIFICATION" wins, and its stored VALUE is converted to an Integer.
     */
    private Integer getSegmentId(Integer resultId) {
        MoList paramMos = moSet.find(InspectionResultParameterType.INSTANCE, InspectionResultParameterType.INSPECTION_RESULT_ID, resultId);
        for (ManagedObject paramMo : paramMos) {
            String parameter = paramMo.get(InspectionResultParameterType.PARAMETER);
            if ("CLASSIFICATION".equals(parameter)) {
                return (Integer) InspectionResultParameterType.convertFromDatabaseFormat("CLASSIFICATION", paramMo.get(InspectionResultParameterType.VALUE));
            }
        }
        return null;
    }

    private List<ManagedObject> loadSegmentationData(Integer segmentId) {
        // The three queries fetch, in order: the segment's groups, their labels in the locale's
        // language, and the hierarchy rows whose group belongs to the segment.
        return moAccess
                .runQueries(
                        moAccess
                                .startQuery(UdGroupType.INSTANCE, Constraints.equal(UdGroupType.UD_SEGMENT_ID, segmentId))
                                .selectAll(),
                        moAccess
                                .startQuery(UdGroupLgType.INSTANCE, Constraints.and(
                                        Constraints.equal(UdGroupLgType.UD_GROUP_ID, UdGroupType.ID),
                                        Constraints.equal(UdGroupType.UD_SEGMENT_ID, segmentId),
                                        Constraints.equal(UdGroupLgType.LANGUAGE_ISO_CODE, moAccess.getLocale().getLanguage())
                                ))
                                .selectAll(),
                        moAccess
                                .startQuery(UdHierarchyType.INSTANCE, Constraints.and(
                                        Constraints.equal(UdHierarchyType.GROUP_ID, UdGroupType.ID),
                                        Constraints.equal(UdGroupType.UD_SEGMENT_ID, segmentId)
                                ))
                                .selectAll()
                );
    }

}
