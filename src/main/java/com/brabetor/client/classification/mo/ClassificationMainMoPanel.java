/*
 * Provides a Swing panel for browsing and editing classifications (UdSegment objects) and their
 * groups, all held in one MoSet owned by ClassificationInternalModel. The left side has a
 * segment-type combo box, a selection tree of classifications and an alert label. The right side
 * stacks a tab selection panel over an edition panel, and both share the MoSet, the
 * MoSelectionHandler, the clipboard and the conflict manager. Selection events drive loading:
 * choosing a segment type resets the typology state, and choosing a classification loads its data
 * into the right side. commit runs structure, portfolio and foreign-key checks, then hands a
 * functor to ResultImpactDialog that writes audit rows, applies the changes and rebuilds flat
 * classifications.
 */
package com.brabetor.client.classification.mo;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.checks.classif.UnicityClassificationCheck;
import com.brabetor.checks.segmentation.ClassificationStructureCheck;
import com.brabetor.client.access.GuiOperationErrorFunctor;
import com.brabetor.client.audit.AuditCommentUtils;
import com.brabetor.client.classification.mo.actions.ConflictManager;
import com.brabetor.client.classification.mo.actions.PanelClipboard;
import com.brabetor.client.classification.mo.actions.edition.ReportingClassifAction;
import com.brabetor.client.classification.mo.auditclassif.AuditClassificationChangeSetVisitor;
import com.brabetor.client.classification.mo.checks.ReportingClassificationAnalyseImpactCheck;
import com.brabetor.client.classification.mo.checks.TypologyGroupTimeLineCheck;
import com.brabetor.client.classification.mo.impact.ClassificationImpactRetriever;
import com.brabetor.client.classification.mo.model.FavoriteTypologyDescriptionType;
import com.brabetor.client.classification.mo.model.UdGroupAssocTypoDescrType;
import com.brabetor.client.classification.mo.panels.ClassificationEditionPanel;
import com.brabetor.client.classification.mo.panels.ClassificationTabsSelectionPanel;
import com.brabetor.client.classification.mo.renderers.ClassificationLeafRenderer;
import com.brabetor.client.classification.mo.utils.ClassificationMoUtils;
import com.brabetor.client.impact.impact.ResultImpactDialog;
import com.brabetor.client.panels.selectiontree.DeleteSelectionTreeAction;
import com.brabetor.client.panels.selectiontree.SelectionTreePanelBuilder;
import com.brabetor.client.utils.CommitFunctor;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.client.utils.panel.MoPanelContextBuilder;
import com.brabetor.core.message.ClientSideMessageParamStringifier;
import com.brabetor.core.message.MessageParamStringifier;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoSetStatusHandler;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.nextid.NextIdProvider;
import com.brabetor.core.mo.utils.nextid.NextIdProviderBuilder;
import com.brabetor.core.mo.utils.nextid.NextIdUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUISplitPanelBuilder;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.dialog.DialogUtils;
import com.brabetor.gui.label.AlertLabel;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.jtree.JMoTreePanel;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.model.NotNullMoSingleSelectionListener;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.panel.utils.ShowMessagesDialog;
import com.brabetor.gui.mo.table.status.JMoStatusTableDialog;
import com.brabetor.interfaces.datamgt.operations.classification.FlatClassificationOperationContext;
import com.brabetor.metamodel.BrabetorObjectTypeProvider;
import com.brabetor.metamodel.audit.AuditCommentAssocType;
import com.brabetor.metamodel.audit.AuditCommentType;
import com.brabetor.metamodel.segmentation.ClassifAuditType;
import com.brabetor.metamodel.segmentation.UdGroupLgType;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdHierarchyType;
import com.brabetor.metamodel.segmentation.UdSegmentLgType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.segmentation.typology.TypologyDescriptionType;
import com.brabetor.metamodel.segmentation.typology.TypologyGroupTimeLineType;
import com.brabetor.metamodel.segmentation.typology.TypologyGroupType;
import com.brabetor.metamodel.typology.TSegmentTypeType;
import com.brabetor.metamodel.typology.internaltypology.TFolderTypeType;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JSplitPane;

public class ClassificationMainMoPanel extends AbstractJMoPanel {
    /**
     * These object types are left out of both applyChanges calls (commit and the direct
     * hierarchy-order save), so their pending changes are not written by this panel.
     */
    private static final ObjectType[] EXCLUDED_OBJECT_TYPES = new ObjectType[] {
            UdGroupAssocTypoDescrType.INSTANCE,
            FavoriteTypologyDescriptionType.INSTANCE,
    };

    private final MoAccess moAccess;
    private final boolean isRightReadOnly;
    private final MoDescriptionHandler descriptionHandler;
    private final MoSelectionHandler selectionHandler;
    private final PanelClipboard panelClipboard;
    private final ConflictManager conflictManager;
    /**
     * Owns the MoSet and reloads it; moSet below is the same instance, shared with every
     * sub-panel.
     */
    private final ClassificationInternalModel internalModel;
    private final MoSet moSet;

    /**
     * Cleared on each classification selection; it shows an info message after
     * hierarchyOrderUpdate saves directly.
     */
    private final AlertLabel alertLabel = new AlertLabel();

    private ClassificationTabsSelectionPanel tabSelectionPanel;
    private ClassificationEditionPanel editionPanel;

    private JSplitPane verticalSplitPane;
    private SelectionTreePanelBuilder.SelectionTreePanelDecorator selectionTreePanelDecorator;
    private JMoComboBox segmentTypeComboBox;
    private JPanel fullEditionPanel;
    private JSplitPane editionSplitPane;

    public ClassificationMainMoPanel(MoAccess moAccess, boolean isRightReadOnly) {
        this.moAccess = moAccess;
        this.isRightReadOnly = isRightReadOnly;
        this.descriptionHandler = moAccess.getDescriptionHandler();
        this.selectionHandler = new MoSelectionHandler();

        // The callback reads tabSelectionPanel only when it runs. The field is still null here and
        // is assigned in createLayout, so the model must not fire this callback before that.
        this.internalModel = new ClassificationInternalModel(moAccess, selectionHandler,
                () -> tabSelectionPanel.refreshAndRestoreSelectedValuesSelection());
        this.moSet = internalModel.getMoSet();
        this.panelClipboard = new PanelClipboard();
        this.conflictManager = new ConflictManagerImpl(moAccess, this);

        // The listeners are registered only after the layout is built. The combo box's initial
        // setSelectedIndex(0) therefore records a segment type without running the segment-type
        // listener. The forceSelect below re-selects that type so the listener runs once for the
        // initial value.
        createLayout();
        addSelectionHandlerListeners();
        selectionHandler.forceSelect(selectionHandler.getLastSelectedMo(TSegmentTypeType.INSTANCE));
    }

    public void checkStructure() {
        // The classification currently selected in the tree. Group and filtering-axis types,
        // external classifications and an empty selection are skipped because no conflict check
        // applies to them.
        ManagedObject segmentMo = selectionHandler.getLastSelectedMo(UdSegmentType.INSTANCE);
        if (segmentMo == null ||
            TSegmentTypeType.GROUP_ID.equals(segmentMo.get(UdSegmentType.SEGMENT_TYPE_ID)) ||
            TSegmentTypeType.FILTERING_AXIS_ID.equals(segmentMo.get(UdSegmentType.SEGMENT_TYPE_ID)) ||
            UdSegmentType.isExternal(segmentMo)) {
            return;
        }

        // Pending edits are committed first so the check sees saved data. A rejected or cancelled
        // commit stops the check.
        if (!commit()) {
            return;
        }

        try {
            GUIUtils.busyOn(this);
            conflictManager.runCheck(segmentMo, moSet);

            if (conflictManager.hasErrors()) {
                conflictManager.displayError(segmentMo.get(UdSegmentType.ID));
            } else {
                conflictManager.displayNoError();
            }
            // The tree is refreshed whether or not errors were found, so conflict markers from the
            // check become visible.
            editionPanel.refreshTreePanel();
        } finally {
            GUIUtils.busyOff(this);
        }
    }

    public boolean isModified() {
        return moSet.containsChanges();
    }

    public boolean commit() {
        ManagedObject udSegmentMo = null;
        try {
            GUIUtils.busyOn(this);

            // find the classification in the moSet through its root group
            ManagedObject rootUdGroupMo = moSet.getAll(UdGroupType.INSTANCE,
                    udGroupMo -> udGroupMo.get(UdGroupType.ID).equals(udGroupMo.get(UdGroupType.UD_SEGMENT_ID)))
                    .getFirstOrNull();

            if (rootUdGroupMo != null) {
                udSegmentMo = moSet.findMo(KeyBuilder.createSingle(UdSegmentType.INSTANCE,
                        rootUdGroupMo.get(UdGroupType.ID)));
            }

            if (udSegmentMo != null) {
                internalModel.updateClassificationBeforeCommit(udSegmentMo);
                editionPanel.updateOrders();

                // Portfolio classifications skip this check set because
                // checkPortfolioSegmentations adds ClassificationStructureCheck for them instead.
                if (!ClassificationMoUtils.isPortfolioClassifType(udSegmentMo)) {
                    // check segmentations
                    if (!checkSegmentations(udSegmentMo)) {
                        return false;
                    }
                }
            }

            // Runs even when udSegmentMo is null, since its reporting impact check does not depend
            // on a selected classification.
            if (!checkPortfolioSegmentations(udSegmentMo)) {
                return false;
            }

            // The || short-circuits: if group FK errors are found, hasFkErrors has already
            // cancelled all changes, so the segment check is skipped.
            if (hasFkErrors(UdGroupType.INSTANCE) || hasFkErrors(UdSegmentType.INSTANCE)) {
                return false;
            }
        } finally {
            // Busy state ends before the dialog opens, because the dialog is interactive and runs
            // commitImpl itself.
            GUIUtils.busyOff(this);
        }

        return ResultImpactDialog.init(moAccess, this, commitImpl(udSegmentMo),
                ResultImpactDialog.Mode.SCREEN_DATA_CHANGES)
                .withImpactRetriever(new ClassificationImpactRetriever(moSet, udSegmentMo))
                .showDialog(false);
    }

    /**
     * Returns the deferred save that ResultImpactDialog runs, with udSegmentMo captured from
     * commit. A false result means nothing was saved, either because auditing cancelled it or
     * because applyChanges reported no success.
     */
    private CommitFunctor commitImpl(ManagedObject udSegmentMo) {
        return () -> {
            // modification audit
            boolean cancelModifications = false;
            // Only changes to an existing classification are audited; a brand-new one (still new
            // in the MoSet) skips auditing. When no root group was found (null), auditing still
            // runs.
            if (udSegmentMo == null || !moSet.isNew(udSegmentMo.getKey())) {
                cancelModifications = auditModifications();
            }
            if (cancelModifications) {
                return false;
            }

            // The deleted-group name map is read by the audit visitor, so it is cleared only after
            // auditing and before the changes are applied.
            internalModel.getExtNameByDeleteGroupKey().clear();

            boolean changesApplied;
            try {
                GUIUtils.busyOn(this);
                changesApplied = moAccess.applyChanges(moSet, AuditCommentFunctor.DEFAULT, EXCLUDED_OBJECT_TYPES);
                // Runs inside the same try as applyChanges, so the flat classification operation
                // is started even when applyChanges returned false.
                updateFlatClassifications(udSegmentMo);
            } finally {
                GUIUtils.busyOff(this);
            }

            if (changesApplied) {
                // refresh the tree
                editionPanel.refreshTreePanel();
            }
            return changesApplied;
        };
    }

    /**
     * Starts the server-side flat classification operation for the saved classification. Operation
     * errors are reported through a GUI callback that renders message parameters with the current
     * MoSet, descriptions and locale. Nothing runs when no classification was identified.
     */
    private void updateFlatClassifications(ManagedObject udSegmentMo) {
        if (udSegmentMo != null) {
            MessageParamStringifier messageParamStringifier = ClientSideMessageParamStringifier.get(moSet,
                    descriptionHandler, BrabetorObjectTypeProvider.get(), moAccess.getLocale());
            final GuiOperationErrorFunctor errorCallback = new GuiOperationErrorFunctor(this, messageParamStringifier);

            final FlatClassificationOperationContext context = FlatClassificationOperationContext
                    .init(udSegmentMo.get(UdSegmentType.ID), errorCallback);
            moAccess.runOperation(context);
        }
    }

    /**
     * Builds audit rows in a separate set, then copies them into the main MoSet so applyChanges
     * saves them with the edits. Returns true when the save must be cancelled.
     */
    private boolean auditModifications() {
        try {
            GUIUtils.busyOn(this);

            // First pass: the visitor runs once against a throwaway set, with the builder itself
            // as the ID source. This way the builder sees every ClassifAudit ID request before the
            // real provider is created from it for the second pass.
            NextIdProviderBuilder nextIdProviderBuilder = countIds();

            MoSet auditMoSet = MoSetBuilder.init(moSet.getCurrentLocale()).getMoSet();

            // visit changes to fill audit set
            visitModifications(auditMoSet, nextIdProviderBuilder.getNextIdProvider());

            return addCreatedAuditMos(auditMoSet);
        } finally {
            GUIUtils.busyOff(this);
        }
    }

    /**
     * The first visit's output set is discarded; only the builder's state after the visit is kept.
     */
    private NextIdProviderBuilder countIds() {
        NextIdProviderBuilder nextIdProviderBuilder = NextIdUtils.getNextIdProviderBuilder(50,
                ClassifAuditType.INSTANCE, moAccess);
        visitModifications(MoSetBuilder.init().getMoSet(), nextIdProviderBuilder);
        return nextIdProviderBuilder;
    }

    /**
     * Applies the audit visitor to each pending change in the main MoSet. Audit rows are written
     * into auditMoSet, and IDs are taken from nextIdProvider.
     */
    private void visitModifications(MoSet auditMoSet, NextIdProvider nextIdProvider) {
        AuditClassificationChangeSetVisitor auditChangeSetVisitor = new AuditClassificationChangeSetVisitor(moSet,
                nextIdProvider, internalModel.getExtNameByDeleteGroupKey(), auditMoSet, moAccess);

        moSet.safeVisitChanges(auditChangeSetVisitor);
    }

    protected void createLayout() {
        // Order matters. The combo box is used by createLeftPanel, and fullEditionPanel must exist
        // before createClassificationTree passes it to the tree decorator, so the right side is
        // built before the left.
        segmentTypeComboBox = createClassificationTypeComboBox();
        editionSplitPane = createRightSplitPane();

        fullEditionPanel = new JPanel();
        fullEditionPanel.setLayout(new BorderLayout());
        fullEditionPanel.add(editionSplitPane, BorderLayout.CENTER);

        final JSplitPane mainSplitPane = GUISplitPanelBuilder.initHorizontal().setRight(fullEditionPanel)
                .setLeft(createLeftPanel()).setDividerLocation(300).getSplitPane();

        setLayout(new BorderLayout());
        add(mainSplitPane, BorderLayout.CENTER);
    }

    /**
     * When any audit rows exist, the user may be asked for a comment. A non-empty comment becomes
     * one AuditComment row, and every audit row is linked to it through an association row. Each
     * audit row is then created in the main MoSet and has its non-key fields copied over.
     */
    private boolean addCreatedAuditMos(ReadOnlyMoSet auditMoSet) {
        List<ManagedObject> auditMos = auditMoSet.getAll(ClassifAuditType.INSTANCE);

        Integer auditCommentId = null;
        if (!auditMos.isEmpty()) {
            String auditComment = AuditCommentUtils.getAuditCommentIfNeeded(moAccess, this);
            if (StringUtils.isNotEmpty(auditComment)) {
                // create audit comment
                auditCommentId = moAccess.getNextId(AuditCommentType.INSTANCE, 1);
                Key commentKey = KeyBuilder.createSingle(AuditCommentType.INSTANCE, auditCommentId);
                moSet.create(commentKey);
                moSet.update(commentKey, AuditCommentType.COMMENT, auditComment);
            }
        }

        for (ManagedObject auditMo : auditMos) {
            Key key = auditMo.getKey();
            moSet.create(key);
            if (auditCommentId != null) {
                Key assocKey = KeyBuilder.init(AuditCommentAssocType.INSTANCE)
                        .set(AuditCommentAssocType.COMMENT_ID, auditCommentId)
                        .set(AuditCommentAssocType.AUDIT_ID, auditMo.get(ClassifAuditType.ID))
                        .set(AuditCommentAssocType.AUDIT_TYPE_ID, 14).getKey();
                moSet.create(assocKey);
            }
            List<Field> fieldsWithoutKeyFields = auditMo.getObjectType().getFieldsWithoutKeyFields();
            for (Field field : fieldsWithoutKeyFields) {
                moSet.update(key, field, auditMo.get(field));
            }

        }
        // The save is cancelled when comments are mandatory but none was entered; changes without
        // audit rows need no comment.
        return !auditMos.isEmpty() && cancelModifications(auditCommentId);
    }

    /**
     * True only when the platform requires audit comments and none was created. An empty comment
     * leaves auditCommentId null and so cancels.
     */
    private boolean cancelModifications(Integer auditCommentId) {
        return moAccess.isWithAuditComment() && auditCommentId == null;
    }

    /**
     * The key is kept rather than the object because the reload can replace the MoSet contents.
     * The classification is re-selected only if its key still resolves after the reload.
     */
    private void reloadClassificationsFromDataBaseAndResetTypoValues(ManagedObject selectedUdSegmentMo) {
        Key key = null;
        if (selectedUdSegmentMo != null) {
            key = selectedUdSegmentMo.getKey();
        }

        // The selection is cleared before the reload so listeners do not keep working on an object
        // the reload replaces.
        selectionHandler.clearSelection(UdSegmentType.INSTANCE);

        internalModel.reloadClassification();

        if (key != null) {
            ManagedObject segmentMo = moSet.findMo(key);
            if (segmentMo != null) {
                selectionHandler.select(segmentMo);
            }
        }

        tabSelectionPanel.refreshPanel();
    }

    private JPanel createLeftPanel() {
        final JPanel classificationTypePanel = GUIGridPanelBuilder.init()
                .add(descriptionHandler.getName(TSegmentTypeType.INSTANCE), segmentTypeComboBox).getFilledPanel();

        final JPanel leftPanel = new JPanel(new BorderLayout());
        leftPanel.add(classificationTypePanel, BorderLayout.NORTH);
        leftPanel.add(createClassificationTree(), BorderLayout.CENTER);
        leftPanel.add(alertLabel, BorderLayout.SOUTH);

        return leftPanel;
    }

    private JPanel createClassificationTree() {
        MoPanelContext panelContext = MoPanelContextBuilder.init(moAccess, moSet).withMoSelectionHandler(selectionHandler)
                .withReadOnly(isRightReadOnly).getPanelContext();
        JMoEditorFactory editorFactory = new JMoEditorFactory(panelContext);
        // The tree shows classifications by ID, grouped by FOLDER_ID. IDs for new classifications
        // come from the UdGroup sequence, consistent with the root group sharing the
        // classification's ID.
        selectionTreePanelDecorator = new SelectionTreePanelBuilder(panelContext, UdSegmentType.ID,
                UdSegmentType.FOLDER_ID, 8).withHiddenCodeField()
                .withNextIdProvider(() -> moAccess.getNextId(UdGroupType.INSTANCE, 1))
                .withAddAfterCreationFunctor((selectionHandler, moSet, key) -> {
                    ManagedObject newClassificationMo = moSet.getMo(key);
                    internalModel.updateNewClassification(newClassificationMo);
                    selectionHandler.select(newClassificationMo);
                })
                .withAdditionalAction(new ReportingClassifAction(moSet, selectionHandler,
                        ClassificationMoUtils.getAccess(isRightReadOnly), () -> selectionTreePanelDecorator))
                .withCustomLeafRenderer(new ClassificationLeafRenderer())
                .withDeleteOption(new DeleteSelectionTreeAction.DeleteOption() {
                    @Override
                    public boolean checkUsageBeforeDelete() {
                        return false;
                    }

                }).get();

        // Folder selections show their edition panel inside fullEditionPanel.
        // selectAndLoadClassification empties that panel on classification selection.
        selectionTreePanelDecorator.createFolderEditionPanelOnFolderSelection(editorFactory, fullEditionPanel);

        final JMoTreePanel treePanel = selectionTreePanelDecorator.getTreePanel();
        treePanel.expandAll();

        return treePanel;
    }

    private JSplitPane createRightSplitPane() {
        tabSelectionPanel = new ClassificationTabsSelectionPanel(moSet, moAccess, selectionHandler, isRightReadOnly,
                panelClipboard);
        editionPanel = new ClassificationEditionPanel(moSet, moAccess, selectionHandler, isRightReadOnly, panelClipboard,
                conflictManager, internalModel);

        // The top tab panel receives 40% of extra height when resized.
        verticalSplitPane = GUISplitPanelBuilder.initVertical().setTop(tabSelectionPanel).setBottom(editionPanel)
                .setResizeWeight(0.4).setDividerLocation(250).getSplitPane();

        return verticalSplitPane;
    }

    private void addSelectionHandlerListeners() {
        // Only fires for a non-null type. It selects the type's folder type, refreshes the tree,
        // reloads typology descriptions, then clears typology values, edition selections and the
        // clipboard, so nothing from the previous type carries over.
        selectionHandler.addListener(TSegmentTypeType.INSTANCE, (NotNullMoSingleSelectionListener) mo -> {
            ManagedObject folderTypeMo = moSet
                    .findMo(KeyBuilder.createSingle(TFolderTypeType.INSTANCE,
                            TSegmentTypeType.getFolderTypeId(mo.get(TSegmentTypeType.ID))));
            selectionHandler.select(folderTypeMo);

            selectionTreePanelDecorator.refreshTree();

            internalModel.loadTypologyDescriptions(mo.get(TSegmentTypeType.ID));

            tabSelectionPanel.clearTypoValues();
            tabSelectionPanel.refreshPanel();
            clearSelectionInEditionPanels();
            panelClipboard.clear();
        });

        // This listener also receives null (no classification selected), which
        // selectAndLoadClassification handles by leaving the right side empty.
        selectionHandler.addListener(UdSegmentType.INSTANCE,
                (MoSingleSelectionListener) this::selectAndLoadClassification);

    }

    private void selectAndLoadClassification(ManagedObject udSegmentMo) {
        try {
            GUIUtils.busyOn(this);
            clearSelectionInEditionPanels();

            alertLabel.clear();
            fullEditionPanel.setVisible(true);
            // The panel is emptied, which also removes any folder edition panel placed there. The
            // edition split pane is put back only when a classification is selected.
            fullEditionPanel.removeAll();
            if (udSegmentMo != null) {
                fullEditionPanel.add(editionSplitPane, BorderLayout.CENTER);
            }
            fullEditionPanel.updateUI();

            if (udSegmentMo != null) {
                // For persisted, non-external classifications, DialogUtils.validateChanges is
                // given the pending changes before new data is loaded; the tree refresh is passed
                // as its callback.
                if (!moSet.isNew(udSegmentMo.getKey()) && !UdSegmentType.isExternal(udSegmentMo)) {
                    DialogUtils.validateChanges(this, moSet, () -> selectionTreePanelDecorator.refreshTree(), false);
                }

                tabSelectionPanel.setSelectedClassification(udSegmentMo);
                ClassificationMoUtils.loadDataForSelectedClassification(udSegmentMo, moSet, moAccess);
            }

            editionPanel.reloadDataAndTreeUI(udSegmentMo, verticalSplitPane, tabSelectionPanel);

            if (udSegmentMo != null && !UdSegmentType.isExternal(udSegmentMo)) {
                // External classifications are loaded but never given a default hierarchy order.
                hierarchyOrderUpdate(udSegmentMo);
            }

            tabSelectionPanel.refreshPanel();
        } finally {
            GUIUtils.busyOff(this);
        }
    }

    /**
     * The root group is found under the classification's own ID. When its HIERARCHY_ORDER is
     * empty, it is set to "000".
     */
    private void hierarchyOrderUpdate(ManagedObject udSegmentMo) {
        ManagedObject rootGroupMo = moSet.findMo(
                KeyBuilder.createSingle(UdGroupType.INSTANCE, udSegmentMo.get(UdSegmentType.ID)));
        if (rootGroupMo != null && StringUtils.isEmptyString(rootGroupMo.get(UdGroupType.HIERARCHY_ORDER))) {
            moSet.update(rootGroupMo.getKey(), UdGroupType.HIERARCHY_ORDER, "000");
            // For a persisted group with write rights, the change is saved at once, bypassing
            // commit's checks and auditing. applyChanges receives the whole MoSet. For a new group
            // or in read-only mode, the order update stays pending.
            if (!moSet.isNew(rootGroupMo.getKey()) && !isRightReadOnly) {
                // order update -> direct commit without passing by the commit function
                editionPanel.updateOrders();
                moAccess.applyChanges(moSet, AuditCommentFunctor.DEFAULT, EXCLUDED_OBJECT_TYPES);
                alertLabel.info(ATRResource.getString("CL01.hierarchyOrderUpdate"));
            }
        }
    }

    private void clearSelectionInEditionPanels() {
        // Group and typology-description selections are cleared before the edition panel resets,
        // so no listener acts on stale selections.
        selectionHandler.clearSelection(TypologyDescriptionType.INSTANCE);
        selectionHandler.clearSelection(UdGroupType.INSTANCE);

        editionPanel.reset();
    }

    private JMoComboBox createClassificationTypeComboBox() {
        JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);
        // The combo lists segment types by EXT_NAME through SegmentTypeSelectionFilter, and writes
        // its selection into the shared selection handler.
        JMoComboBox segmentTypeCombo = editorFactory.getSelectionComboBox(TSegmentTypeType.EXT_NAME,
                new SegmentTypeSelectionFilter(), false,
                new SelectionChange.Default(TSegmentTypeType.INSTANCE, selectionHandler));

        // Picks the first listed type. The segment-type listener is not registered yet at this
        // point, which is why the constructor's forceSelect follows.
        segmentTypeCombo.setSelectedIndex(0);
        return segmentTypeCombo;
    }

    /**
     * Visits the pending changes for one object type and runs the FK checks. On any error it shows
     * the messages, cancels every pending change in the MoSet (not just that type), and reloads
     * the selected classification so the panels show saved data. Returns true in that case, which
     * aborts commit.
     */
    private boolean hasFkErrors(ObjectType objectType) {
        DeleteGroupAndClassifMosChangeSetVisitor changeSetVisitor = new DeleteGroupAndClassifMosChangeSetVisitor(moAccess,
                this, objectType);
        moSet.safeVisitChanges(changeSetVisitor);

        changeSetVisitor.runChecks();
        if (changeSetVisitor.hasErrors()) {
            ShowMessagesDialog.showMessages(changeSetVisitor.getMessages(), this);
            moSet.cancelAllChanges();
            ManagedObject udSegmentMo = selectionHandler.getLastSelectedMo(UdSegmentType.INSTANCE);
            if (udSegmentMo != null) {
                selectAndLoadClassification(udSegmentMo);
            }
            return true;
        }

        return false;
    }

    /**
     * Unlike the portfolio check below, any message here blocks the commit, warnings included. The
     * dialog lists them and false is returned.
     */
    private boolean checkSegmentations(ManagedObject udSegmentMo) {
        MoSetStatusHandler statusProvider = new MoSetStatusHandler(moSet,
                new ObjectType[] { UdSegmentType.INSTANCE, UdSegmentLgType.INSTANCE, UdGroupType.INSTANCE,
                        UdGroupLgType.INSTANCE, UdHierarchyType.INSTANCE, TypologyGroupType.INSTANCE,
                        TypologyGroupTimeLineType.INSTANCE },
                false, descriptionHandler);

        statusProvider.addCheck(new ClassificationStructureCheck(udSegmentMo));
        statusProvider.addCheck(new TypologyGroupTimeLineCheck());
        statusProvider.addCheck(new UnicityClassificationCheck(udSegmentMo));
        statusProvider.refresh();

        // Messages are listed in JMoStatusTableDialog over the same MoSet.
        if (statusProvider.hasMessages()) {
            JMoStatusTableDialog
                    .init(moSet, statusProvider.getReportMessages(), moAccess.getDescriptionHandler(), this)
                    .get().showDialog();
            return false;
        }

        return true;
    }

    /**
     * The reporting impact check always runs. Messages are shown, but only errors return false, so
     * warnings alone let the commit continue.
     */
    private boolean checkPortfolioSegmentations(ManagedObject udSegmentMo) {
        MoSetStatusHandler statusProvider = new MoSetStatusHandler(moSet,
                new ObjectType[] { TSegmentTypeType.INSTANCE, UdSegmentType.INSTANCE }, false, descriptionHandler);

        statusProvider.addCheck(new ReportingClassificationAnalyseImpactCheck(moAccess, moSet));

        if (udSegmentMo != null && ClassificationMoUtils.isPortfolioClassifType(udSegmentMo)) {
            statusProvider.addCheck(new ClassificationStructureCheck(udSegmentMo));
        }

        statusProvider.refresh();

        if (statusProvider.hasMessages()) {
            JMoStatusTableDialog
                    .init(moSet, statusProvider.getReportMessages(), moAccess.getDescriptionHandler(), this)
                    .get().showDialog();
        }

        return !statusProvider.hasErrors();
    }

    /**
     * Detaches the edition panel's tree focus listeners and cleans the MoSet; the panel is not
     * meant for use afterwards.
     */
    public void clean() {
        editionPanel.removeTreeFocusListeners();
        moSet.clean();
    }

    /**
     * Navigates to a classification by ID. Unknown IDs are ignored. The segment type is selected
     * first so its listener's tree refresh and resets finish before the classification is loaded.
     * When udGroupId is given, that group is focused in the edition tree.
     */
    public void selectClassification(Integer classifId, Integer udGroupId) {
        ManagedObject udSegmentMo = moSet.findMo(KeyBuilder.createSingle(UdSegmentType.INSTANCE, classifId));
        if (udSegmentMo == null) {
            return;
        }
        ManagedObject classifTypeMo = MoLinkUtils.findTargetMo(udSegmentMo, UdSegmentType.SEGMENT_TYPE_ID, moSet);

        selectionHandler.select(classifTypeMo);
        selectionHandler.select(udSegmentMo);

        if (udGroupId != null) {
            editionPanel.updatTree(KeyBuilder.createSingle(UdGroupType.INSTANCE, udGroupId));
        }

    }

    /**
     * Hides the default and the instrument dynamic classification segment types, and null entries,
     * from the type combo box.
     */
    private static class SegmentTypeSelectionFilter implements MoFilter {
        @Override
        public boolean accept(ManagedObject segmentationTypeMo) {
            return segmentationTypeMo != null
                    && !TSegmentTypeType.DEFAULT_ID.equals(segmentationTypeMo.get(TSegmentTypeType.ID))
                    && !TSegmentTypeType.INSTRUMENT_DYNAMIC_CLASSIFICATION_ID
                            .equals(segmentationTypeMo.get(TSegmentTypeType.ID));
        }
    }

}
