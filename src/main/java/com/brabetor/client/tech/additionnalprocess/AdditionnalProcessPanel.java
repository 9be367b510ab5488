/*
 * Builds a Swing panel that shows user-defined complementary processes in a folder tree and lets
 * the user edit the selected process's properties and parameter values, then run it. The
 * constructor reads two rights, loads every needed object into one MoSet, builds the layout, and
 * finally registers a selection listener. The tree, property editors, parameter table and execute
 * action all share that MoSet and one MoSelectionHandler. Selecting a process rebuilds the
 * parameter table under the properties form. Executing first commits pending edits, then either
 * hands the process to the batch layer or runs its SQL and shows the returned rows in the results
 * tab.
 */
package com.brabetor.client.tech.additionnalprocess;

import com.brabetor.attrib.client.panels.reporting.lov.LOVHelper;
import com.brabetor.attrib.client.panels.reporting.lov.LOVValueEditorProvider;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.client.tech.TechBatchWrapper;
import com.brabetor.client.utils.folder.FolderUtils;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.hierarchy.HierarchyAssocType;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.hierarchy.HierarchyRootType;
import com.brabetor.core.mo.utils.MoComparableProviderImpl;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.IsNullFilter;
import com.brabetor.core.rights.Access;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.mo.JMoButton;
import com.brabetor.gui.mo.JMoButtonBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.field.JMoTextArea;
import com.brabetor.gui.mo.field.JMoTextField;
import com.brabetor.gui.mo.jtree.DefaultMoTreeModel;
import com.brabetor.gui.mo.jtree.JMoTree;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.gui.mo.jtree.JMoTreePanel;
import com.brabetor.gui.mo.jtree.actions.SearchMoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.table.excel.ExcelSupportBuilder;
import com.brabetor.interfaces.tech.operations.QueryPreviewOperationContext;
import com.brabetor.interfaces.tech.operations.lov.LovTmpObjectType;
import com.brabetor.interfaces.tech.operations.lov.utils.LovPrompt;
import com.brabetor.interfaces.tech.operations.lov.utils.LovPromptUtils;
import com.brabetor.metamodel.functions.treatment.TreatmentDefParamLinkType;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionLgType;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionSqlFormulaType;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionType;
import com.brabetor.metamodel.functions.treatment.TreatmentParameterType;
import com.brabetor.metamodel.functions.treatment.group.UDPGroupType;
import com.brabetor.metamodel.functions.treatment.group.UDPUserType;
import com.brabetor.metamodel.misc.ATTRParamType;
import com.brabetor.metamodel.misc.AttrParamUtils;
import com.brabetor.metamodel.misc.FolderType;
import com.brabetor.metamodel.reporting.input.RepQueryType;
import com.brabetor.metamodel.reporting.template.RepListOfValueType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.typology.TTreatmentTypeType;
import com.brabetor.model.constraints.SecurityGroupAdditionalConstraint;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

/**
 * The panel builds its content once, in the constructor. Afterwards only the bottom of the
 * properties split and the result table model are replaced.
 */
public class AdditionnalProcessPanel extends AbstractJMoPanel {

    // CONSTANTS --------------------------------------------------------------
    private static final boolean IS_NOT_READ_ONLY = false;

    // ATTRIBUTES -------------------------------------------------------------
    private final MoAccess moAccess;
    /**
     * Shared by the tree, the property editors, the parameter table and ExecuteAction, so a tree
     * selection drives all of them.
     */
    private final MoSelectionHandler selectionHandler;
    private final MoDescriptionHandler descriptionHandler;
    /**
     * Assigned by loadData before any component is built. initFullHierarchy adds the synthetic
     * hierarchy objects to it, and user edits stay in it until commit applies them.
     */
    private MoSet moSet;

    /**
     * Recomputed on every selection; true only when the selected process has at least one
     * parameter link.
     */
    private boolean paramLinkTableVisible;

    /**
     * Vertical split holding the property form on top; the selection listener swaps its bottom
     * component.
     */
    private JSplitPane split;
    /**
     * Holds the no-parameters label; created while the properties panel is built, before any
     * selection can arrive.
     */
    private JPanel emptyPanel;
    /**
     * Null until a process with parameters is first selected, hence the null checks in the
     * listener. A new panel is created on each such selection.
     */
    private JPanel panelTable;

    /**
     * Must exist before getProcessPropertiesPanel runs, because that method places it in the grid.
     */
    private JMoButton executeButton;
    /**
     * Its model is replaced by ExecuteAction after each synchronous run.
     */
    private JTable resultTable;

    private JTabbedPane tabbedPane;
    /**
     * Matches the properties tab being added first in getRightPanel.
     */
    private static final int PARAM_TAB_INDEX = 0;

    /**
     * When false, getTreatmentTypeConstraint also excludes processes flagged as DI-restricted from
     * the loaded data.
     */
    private final boolean diProcessAccess;
    /**
     * Passed to the tree builder to set the tree's read-only mode.
     */
    private final boolean rightReadOnly;

    // CONSTRUCTOR ------------------------------------------------------------
    AdditionnalProcessPanel(final MoAccess moAccess, final ManagedObject unitRightMo) {
        this.moAccess = moAccess;
        this.selectionHandler = new MoSelectionHandler();
        this.descriptionHandler = moAccess.getDescriptionHandler();

        // Both rights are read before loadData, because the query constraint depends on
        // diProcessAccess.
        diProcessAccess = moAccess.isAccessible(TechUnitRightType.DI_TREATMENT_MGT);
        rightReadOnly = moAccess.isRightReadOnly(unitRightMo);

        // The order matters: createLayout hands this.moSet to every component, so data must be
        // loaded first, and the listener is added last so it only fires on an already built split.
        loadData();
        createLayout();
        addListeners();
    }

    // METHODS ----------------------------------------------------------------
    private void initMultiValueLovDataForEditor(final LOVHelper lovhelper, final List<ManagedObject> paramLinkMos) {
        // Taken once for all links; when nothing is selected, isBatch is false and no row is
        // marked.
        final ManagedObject treatmentDefMo = this.selectionHandler.getLastSelectedMo(TreatmentDefinitionType.INSTANCE);
        for (final ManagedObject paramLinkMo : paramLinkMos) {
            final ManagedObject paramMo = MoLinkUtils.findTargetMo(paramLinkMo, TreatmentDefParamLinkType.TREATMENT_PARAMETER_ID, this.moSet);

            // Parameters without a list of values, or links with no saved value, have nothing to
            // preselect.
            final Integer lovId = paramMo.get(TreatmentParameterType.LOV_ID);
            if (lovId == null) {
                continue;
            }

            final String encodedValues = paramLinkMo.get(TreatmentDefParamLinkType.SERIALIZED_VALUE);
            if (encodedValues == null) {
                continue;
            }

            // Only processes of the batch-based type store multi-value selections this way; other
            // types leave the LOV rows untouched.
            final boolean isBatch = treatmentDefMo != null &&
                    TTreatmentTypeType.COMPL_PROCESS_BASED_ON_BATCH_ID.equals(treatmentDefMo.get(TreatmentDefinitionType.TYPE));
            final Boolean isMultiValue = paramMo.get(TreatmentParameterType.IS_MULTI_VALUE);
            if (isMultiValue != null && isMultiValue && isBatch) {
                final Serializable serializable = LOVValueEditorProvider.readBASE64(encodedValues);
                // The saved value is Base64-decoded; only a String array is treated as a set of
                // choices, so a single scalar value marks nothing.
                if (serializable instanceof String[] values) {
                    final MoSet internalMoSet = lovhelper.getInternalMoSet(lovId);
                    final List<ManagedObject> mos = internalMoSet.getAll(LovTmpObjectType.INSTANCE);
                    for (final ManagedObject mo : mos) {
                        final String valueColumn = mo.get(LovTmpObjectType.VALUE_COLUMN);
                        for (final String value : values) {
                            // Each LOV row is compared with every saved value; for example, saved
                            // {"A","C"} against rows A, B, C marks A and C.
                            if (valueColumn.equals(value)) {
                                internalMoSet.update(mo.getKey(), LovTmpObjectType.IS_SELECTED_COLUMN, Boolean.TRUE);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void createLayout() {
        JSplitPane mainSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        mainSplit.setResizeWeight(0.2);
        mainSplit.setOneTouchExpandable(true);
        mainSplit.setContinuousLayout(true);
        // The execute button is created first because the right panel's properties form places it.
        createExecuteButton();

        mainSplit.add(getRightPanel(),JSplitPane.RIGHT);
        mainSplit.add(createProcessHierarchy(), JSplitPane.LEFT);
        // 350 pixels gives the tree its initial width, and resize weight 0.2 gives the tree a
        // fifth of any later extra space.
        mainSplit.setDividerLocation(350);

        this.setLayout(new BorderLayout());
        this.add(mainSplit, BorderLayout.CENTER);
        this.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("menu.treatment_complementary")));
    }

    /**
     * The tab order fixes PARAM_TAB_INDEX at 0 and ExecuteAction.RESULT_TAB_INDEX at 1.
     */
    private JTabbedPane getRightPanel() {
        this.tabbedPane = new JTabbedPane();
        this.tabbedPane.add(ATRResource.getString("properties"),getProcessPropertiesPanel());
        this.tabbedPane.add(ATRResource.getString("results"),getProcessResultsPanel());
        return tabbedPane;
    }

    /**
     * Builds the hierarchy over moSet, wraps it in a tree model, and gives folders and process
     * definitions the same renderer. The synthetic root is hidden, so its children appear as
     * top-level nodes.
     */
    private Component createProcessHierarchy() {
        HierarchyManager hierarchyManager = initFullHierarchy();
        DefaultMoTreeModel defaultMoTreeModel = new DefaultMoTreeModel(hierarchyManager);

        JMoTreePanel treePanel = JMoTreeBuilder.init(defaultMoTreeModel
                , this.moSet
                , this.selectionHandler
                , this.descriptionHandler
                , this.rightReadOnly)
                .useObjectTypeRenderer(FolderType.INSTANCE, new TreatmentFolderRenderer())
                .useObjectTypeRenderer(TreatmentDefinitionType.INSTANCE, new TreatmentFolderRenderer())
                .getTreePanel();

        JMoTree moTree = treePanel.getTree();
        moTree.setName("processTree");
        moTree.setRootVisible(false);

        // The search action looks for process definitions through the same hierarchy and MoSet
        // that feed the tree.
        treePanel.addAction(new SearchMoAction(
                new SearchMoAction.Context(moTree, hierarchyManager, this.moSet, this.descriptionHandler),
                TreatmentDefinitionType.INSTANCE,
                treePanel), "searchBtn");

        // Notifies the model once after construction so the tree shows the whole hierarchy.
        defaultMoTreeModel.allTreeChanged();
        return treePanel;
    }

    /**
     * Declares the hierarchy rules, then adds to moSet one synthetic root with id 1 and the
     * associations linking that root to each process's top folder. The builder turns these into a
     * manager rooted at the root object.
     */
    private HierarchyManager initFullHierarchy() {
        HierarchyManagerBuilder builder = declareHierarchyManager(this.moSet, this.moAccess.getDescriptionHandler(),
                HierarchyManagerBuilder.init(this.moSet), HierarchyRootType.INSTANCE, HierarchyRootType.ID);

        ManagedObject rootMo = HierarchyRootType.createRoot("root",1);
        moSet.reset(new ObjectType[]{HierarchyRootType.INSTANCE}, Collections.singletonList(rootMo));

        // Associations are computed after the root exists, since their father id is read from it.
        List<ManagedObject> moToAdd = createHierarchyAssoc(this.moSet, rootMo.get(HierarchyRootType.ID));
        moSet.reset(new ObjectType[]{HierarchyAssocType.ASSOCIATION_TYPE},moToAdd);

        return builder.get(rootMo);
    }

    /**
     * Returns one association from fatherId to the top-level folder of each process whose folder
     * is present in moSet. Processes with no folder, or whose folder was not loaded, are skipped;
     * folderless ones still appear directly under the father through the getChildren functor. Two
     * processes under the same top folder yield two associations with the same pair.
     */
    public static List<ManagedObject> createHierarchyAssoc(ReadOnlyMoSet moSet, Integer fatherId) {
        List<ManagedObject> moToAdd = new ArrayList<>();

        List<ManagedObject> processMos = moSet.getAll(TreatmentDefinitionType.INSTANCE);
        for (ManagedObject processMo : processMos) {
            Integer folderId = processMo.get(TreatmentDefinitionType.FOLDER);
            if (folderId == null) {
                continue;
            }
            ManagedObject folderMo = moSet.findMo(KeyBuilder.createSingle(FolderType.INSTANCE, folderId));
            if (folderMo == null) {
                continue;
            }
            // For example, a process in folder 7 whose parent is folder 3 with no parent produces
            // the association (fatherId, 3).
            ManagedObject rootFolder = findRootFolder(moSet,folderId);
            ManagedObject rootAssociationMo = HierarchyAssocType.createAssociation(fatherId, rootFolder.get(FolderType.ID));
            moToAdd.add(rootAssociationMo);
        }
        return moToAdd;
    }

    /**
     * Associations link fatherField to FolderType.ID. The father's direct process children are
     * those with a null folder, and FolderUtils adds the folder-to-subfolder and folder-to-process
     * levels through the FOLDER field. One sorter orders the father, folder and process nodes.
     */
    public static HierarchyManagerBuilder declareHierarchyManager(ReadOnlyMoSet moSet, final MoDescriptionHandler descriptionHandler,
                                                                  final HierarchyManagerBuilder builder, final ObjectType father,
                                                                  final Field fatherField) {
        builder.declareHierarchyAssocType(fatherField, FolderType.ID)
                .declare(father, new HierarchyManagerBuilder.HierarchyBasedFunctor() {

                    @Override
                    public List<ManagedObject> getChildren(ManagedObject parent, MoSet moSet) {
                        // Every call reads moSet afresh, which is why clearCache has nothing to
                        // clear.
                        return moSet.getAll(TreatmentDefinitionType.INSTANCE, new IsNullFilter(TreatmentDefinitionType.FOLDER));
                    }

                    @Override
                    public void clearCache() {

                    }
                });
        // Folder type 0 matches the folder query in loadData, which loads only folders with
        // TYPE_ID 0.
        FolderUtils.declareHierarchyFor(0, TreatmentDefinitionType.FOLDER, builder);
        final HierarchyManagerBuilder.Sorter sorter = new AdditionnalProcessTreeSorter(moSet, descriptionHandler);
        builder.registerSorter(father, sorter);
        builder.registerSorter(FolderType.INSTANCE, sorter);
        builder.registerSorter(TreatmentDefinitionType.INSTANCE, sorter);
        return builder;
    }

    /**
     * Walks PARENT_ID links upward recursively until a folder with a null parent is found. For
     * example, chain 9 → 4 → 2 with folder 2 having no parent returns folder 2.
     */
    private static ManagedObject findRootFolder(ReadOnlyMoSet moSet, Integer folderId) {
        ManagedObject folderMo = moSet.findMo(KeyBuilder.createSingle(FolderType.INSTANCE, folderId));
        if (folderMo.get(FolderType.PARENT_ID) == null) {
            return folderMo;
        } else {
            return findRootFolder(moSet,folderMo.get(FolderType.PARENT_ID));
        }
    }

    /**
     * Builds the form for code, name, UDP group and description of the selected definition. The
     * form is stacked above a placeholder in a vertical split, with the execute button anchored
     * below.
     */
    private JComponent getProcessPropertiesPanel() {
        JMoEditorFactory editorFactory = new JMoEditorFactory(
            this.moSet,
            this.selectionHandler,
            this.descriptionHandler,
            false);

        JMoTextArea description = editorFactory.getJMoTextArea(TreatmentDefinitionType.DESCRIPTION,
                this.moSet,
                this.selectionHandler,
                this.descriptionHandler,
                true);

        JMoTextField codeText = editorFactory.getJMoTextField(TreatmentDefinitionType.CODE,
                this.moSet,
                this.selectionHandler,
                this.descriptionHandler,
                true);

        JMoTextField nameText = editorFactory.getJMoTextField(TreatmentDefinitionType.NAME,
                this.moSet,
                this.selectionHandler,
                this.descriptionHandler,
                true);

        JPanel propertiesPanel = GUIGridPanelBuilder.init()
                .add(editorFactory.getLabel(TreatmentDefinitionType.CODE))
                .add(codeText,3)
                .newRow()
                .add(editorFactory.getLabel(TreatmentDefinitionType.NAME))
                .add(nameText,3)
                .newRow()
                .add(editorFactory,TreatmentDefinitionType.UDP_GROUP_ID, IS_NOT_READ_ONLY, true)
                .newRow()
                .add(editorFactory.getLabel(TreatmentDefinitionType.DESCRIPTION))
                .add(description,3)
                .newRow()
                .getFilledPanel();

        // Minimum and preferred sizes are both set so GridBagLayout keeps the fields 300 pixels
        // wide instead of shrinking them when space is short.
        codeText.setMinimumSize(new Dimension(300, 20));
        codeText.setPreferredSize(new Dimension(300, 20));
        nameText.setMinimumSize(new Dimension(300, 20));
        nameText.setPreferredSize(new Dimension(300, 20));
        description.setMinimumSize(new Dimension(300, 100));
        description.setPreferredSize(new Dimension(300, 100));
        description.setBorder(BorderFactory.createLineBorder(Color.GRAY, 1));


        // The empty panel is created here so the listener can toggle it from the first selection.
        this.createEmptyPanel();

        this.split = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        this.split.setResizeWeight(0.2);
        this.split.setOneTouchExpandable(true);
        this.split.setContinuousLayout(true);
        // 175 pixels is the same height the listener restores each time it swaps the bottom
        // component.
        this.split.setDividerLocation(175);

        split.add(propertiesPanel, JSplitPane.TOP);
        // A non-null bottom component is required, because the listener only switches panels when
        // split.getBottomComponent() is non-null.
        split.add(new JPanel(), JSplitPane.BOTTOM);

        JPanel panel = new JPanel(new GridBagLayout());
        // The split spans grid rows 0 and 1 with full weight and takes all extra space; the
        // button, in row 2, keeps its size at the bottom-right corner.
        panel.add(split, new GridBagConstraints(0, 0, 1, 2, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        panel.add(this.executeButton, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        return panel;
    }

    private void createExecuteButton() {
        JMoEditorFactory editorFactory = new JMoEditorFactory(
            this.moSet,
            this.selectionHandler,
            this.descriptionHandler,
            false);

        this.executeButton = editorFactory.getJMoButton(JMoButtonBuilder.init().withMoAction(new ExecuteAction(this.selectionHandler)).withName("execute"));

    }

    /**
     * Runs the selected process definition. It is bound to TreatmentDefinitionType through the
     * shared selection handler and requires FULL access.
     */
    private class ExecuteAction extends MoAction {

        /**
         * Index of the results tab, which getRightPanel adds second.
         */
        static final int RESULT_TAB_INDEX = 1;

        private ExecuteAction(final MoSelectionHandler selectionHandler) {
            super(TreatmentDefinitionType.INSTANCE, selectionHandler, Access.FULL);
            putValue(SHORT_DESCRIPTION, ATRResource.getString("button.Execute"));
            putValue(NAME, ATRResource.getString("button.Execute"));
            putValue(SMALL_ICON, IconsResource.getImageIcon("execute-icon-btn"));
        }

        @Override
        public void actionPerformed() {
            // Pending edits are committed first. Parameter values are then read from the in-memory
            // MoSet, so they reflect the edits even when commit chooses not to save.
            AdditionnalProcessPanel.this.commit();
            ManagedObject treatmentMo = this.selectionHandler.getLastSelectedMo(TreatmentDefinitionType.INSTANCE);
            Boolean isAsynchronous = treatmentMo.get(TreatmentDefinitionType.IS_ASYNCHRONOUS);

            try {
                Object[] values = AdditionnalProcessPanel.this.getParamValues(treatmentMo);
                // Batch or asynchronous processes are handed to TechBatchWrapper with the decoded
                // values and the user id. Others run their SQL formula here, and the result
                // appears in the results tab.
                if (isAsynchronousProcess(isAsynchronous, treatmentMo)) {
                    TechBatchWrapper.getInstance().launchAdditionnalProcess(treatmentMo.get(TreatmentDefinitionType.ID),
                            values,AdditionnalProcessPanel.this.moAccess.getUserId());
                } else {
                    // Only the first SQL formula linked to the definition is used; with none, an
                    // error message is shown and nothing runs.
                    ManagedObject treatmentDefSqlFormulaMo = getTreatmentDefSqlFormula(treatmentMo);
                    if (treatmentDefSqlFormulaMo == null) {
                        MessageDialog.showMessageDialog(AdditionnalProcessPanel.this, Message.error("msg.no.content"));
                    } else {
                        String sql = treatmentDefSqlFormulaMo.get(TreatmentDefinitionSqlFormulaType.SQL_FORMULA_CONTENT);
                        QueryPreviewOperationContext context;
                        // Stored procedures also pass the IS_UPDATE flag; free SQL uses the
                        // context without it.
                        if (isStoredProcedure(treatmentMo)) {
                            context = new QueryPreviewOperationContext(sql, values, isExecuteUpdate(treatmentMo),
                                    new MoOperationErrorCallbackDialog(AdditionnalProcessPanel.this));
                        } else {
                            context = new QueryPreviewOperationContext(sql, values, new MoOperationErrorCallbackDialog(AdditionnalProcessPanel.this));
                        }
                        AdditionnalProcessPanel.this.moAccess.runOperation(context);

                        // The first entry holds the column headers and each later entry one row,
                        // as updateTable expects.
                        List queryResults = context.getResults();
                        updateTable(queryResults,resultTable);
                        AdditionnalProcessPanel.this.tabbedPane.setSelectedIndex(RESULT_TAB_INDEX);
                    }
                }
            } catch (Exception ex) {
                // Any failure, including value decoding, launching or running the query, is
                // reported in an exception dialog instead of propagating to Swing.
                ExceptionDialog.showException(ex);
            }
        }

        /**
         * True when IS_ASYNCHRONOUS is true or the type is the batch type. For example, a null
         * flag with the batch type gives true, while false with the free SQL type gives false.
         */
        private boolean isAsynchronousProcess(Boolean asynchronous, ManagedObject treatmentMo) {
            return (asynchronous != null && asynchronous) || TTreatmentTypeType.MO_COMPL_PROCESS_BASED_ON_BATCH.get(TTreatmentTypeType.ID).equals(treatmentMo.get(TreatmentDefinitionType.TYPE));
        }

        private boolean isExecuteUpdate(ManagedObject treatmentMo) {
            // A null IS_UPDATE counts as false.
            Boolean isExecuteUpdate = treatmentMo.get(TreatmentDefinitionType.IS_UPDATE);
            return ((isExecuteUpdate != null) && isExecuteUpdate);
        }

        private boolean isStoredProcedure(ManagedObject treatmentMo) {
            return TTreatmentTypeType.MO_COMPL_PROCESS_BASED_ON_STORED_PROC.get(TTreatmentTypeType.ID).equals(treatmentMo.get(TreatmentDefinitionType.TYPE));
        }

        /**
         * Turns the result list into a read-only table model. For example, [[ID, NAME], [1, a],
         * [2, b]] gives columns ID and NAME with two rows, each source row shifted up by one. An
         * empty list gives an empty model; each row is read only up to the header's column count.
         */
        private void updateTable(List queryResults, JTable table) {
            DefaultTableModel defaultTableModel;
            if (queryResults.isEmpty()) {
                defaultTableModel = new DefaultTableModel();
            } else {
                Object[] columns = (Object[]) queryResults.get(0);
                defaultTableModel = new DefaultTableModel(columns,queryResults.size() - 1) {
                    @Override
                    public boolean isCellEditable(int row, int column) {
                        return false;
                    }
                };

                for (int row = 1; row < queryResults.size(); row++) {
                    Object[] values = (Object[])queryResults.get(row);
                    for (int col = 0; col < columns.length;col++) {
                        defaultTableModel.setValueAt(values[col],row - 1,col);
                    }
                }
            }

            table.setModel(defaultTableModel);
            table.revalidate();
        }

        @SuppressWarnings("ConstantConditions")
        private ManagedObject getTreatmentDefSqlFormula(ManagedObject treatmentMo) {
            // Returns the first formula whose TREATMENT_DEF_ID equals the definition's id, or null
            // when none is loaded.
            List<ManagedObject> list = AdditionnalProcessPanel.this.moSet.find(
                    TreatmentDefinitionSqlFormulaType.INSTANCE,
                    TreatmentDefinitionSqlFormulaType.TREATMENT_DEF_ID,
                    treatmentMo.get(TreatmentDefinitionType.ID)
            );
            if (!list.isEmpty()) {
                return list.get(0);
            } else {
                return null;
            }
        }

        @Override
        protected boolean specificallyEnabled() {
            return true;
        }
    }

    @SuppressWarnings("Convert2Lambda")
    private void createParameterTable(LOVHelper lovHelper, HashSet<LovPrompt> lovPrompts) {
        JMoTable paramTable = buildParamTable(lovHelper, lovPrompts);
        paramTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        paramTable.setName("paramTable");
        paramTable.setRowHeight(24);

        this.panelTable = new JPanel(new GridBagLayout());
        this.panelTable.setName("panelTable");
        this.panelTable.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("ComplementaryTreatmentTabbedPane.tab.param")));
        this.panelTable.add(new JScrollPane(paramTable), new GridBagConstraints(0, 0, 1, 2, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    }

    /**
     * Shows the parameter links of the definition selected when the table is built, with Code and
     * Description taken from the linked parameter and an editable VALUE column. Because the filter
     * captures that definition, the table has to be rebuilt whenever the selection changes.
     */
    private JMoTable buildParamTable(final LOVHelper lovHelper, final HashSet<LovPrompt> lovPrompts) {

        final JMoTableBuilder moTableBuilder = JMoTableBuilder.init(
            TreatmentDefParamLinkType.INSTANCE,
            this.moSet,
            this.selectionHandler,
            this.descriptionHandler,
            MoStatusProvider.NULL,
            IS_NOT_READ_ONLY);

        final ManagedObject treatmentMo = this.selectionHandler.getLastSelectedMo(TreatmentDefinitionType.INSTANCE);
        moTableBuilder.setFilter(
            defParamLinkMo ->
                defParamLinkMo.get(TreatmentDefParamLinkType.TREATMENT_DEF_ID)
                    .equals(treatmentMo.get(TreatmentDefinitionType.ID)));

        // Empty rows render as an empty string instead of looking up a parameter.
        moTableBuilder.addColumn("Code", (MoStringifier) (mo, moSet1) -> {
            if (mo == null) {
                return "";
            }
            ManagedObject paramMo = MoLinkUtils.findTargetMo(mo, TreatmentDefParamLinkType.TREATMENT_PARAMETER_ID, moSet1);
            return paramMo.get(TreatmentParameterType.CODE);
        });

        // The Code column compares rows by PARAM_RANK rather than by code text.
        moTableBuilder.setCurrentColumnComparableProvider(new MoComparableProviderImpl(TreatmentDefParamLinkType.PARAM_RANK));

        moTableBuilder.addColumn("Description", (MoStringifier) (mo, moSet1) -> {
            if (mo == null) {
                return "";
            }
            ManagedObject paramMo = MoLinkUtils.findTargetMo(mo, TreatmentDefParamLinkType.TREATMENT_PARAMETER_ID, moSet1);
            return paramMo.get(TreatmentParameterType.DESCRIPTION);
        });

        // Values are edited through ParamValueEditorProvider, which gets the LOV prompts and
        // helper built for this selection.
        moTableBuilder.addEditableColumn(
            TreatmentDefParamLinkType.VALUE,
            new ParamValueEditorProvider(
                lovPrompts,
                lovHelper,
                this.moAccess,
                this.selectionHandler));

        moTableBuilder.disableSort();
        return moTableBuilder.getTable();
    }

    @SuppressWarnings("Convert2Lambda")
    private Component getProcessResultsPanel() {
        this.resultTable = new JTable();
        this.resultTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        this.resultTable.setName("resultTable");
        final JPopupMenu defaultTablePopupMenu = new JPopupMenu();

        ExcelSupportBuilder.addExcelSupportForSwing(this.resultTable, defaultTablePopupMenu);

        MouseAdapter resultTableMouseAdapter = new MouseAdapter() {
            @Override
            public void mousePressed(final MouseEvent e) {
                // A mouse press selects the column under the pointer in the column selection model
                // before any popup is shown.
                int i = AdditionnalProcessPanel.this.resultTable.columnAtPoint(e.getPoint());
                ListSelectionModel lsm = AdditionnalProcessPanel.this.resultTable.getColumnModel().getSelectionModel();
                lsm.setSelectionInterval(i, i);

                // The popup opens on the platform popup trigger or on any press with the right
                // button held.
                if (e.isPopupTrigger() || (e.getModifiers() & InputEvent.BUTTON3_MASK) != 0) {
                    defaultTablePopupMenu.show((JComponent) e.getSource(), e.getX(), e.getY());
                }
            }
        };

        this.resultTable.addMouseListener(resultTableMouseAdapter);

        return new JScrollPane(this.resultTable);
    }

    /**
     * Loads everything the panel needs in a single runQueries call: UDP groups, type-0 folders,
     * only the save-last-value setting, parameters, SQL formulas, lists of values and report
     * queries. The definition queries added by loadQueries complete the batch.
     */
    protected void loadData() {

        final Constraint treatmentTypeConstraint = getTreatmentTypeConstraint(this.diProcessAccess);

        final List<MoQuery> queries = new ArrayList<>();
        queries.addAll(Arrays.asList(new MoQuery[]{
            this.moAccess.startQuery(UDPGroupType.INSTANCE).selectAll(),
            this.moAccess.startQuery(FolderType.INSTANCE, Constraints.equal(FolderType.TYPE_ID, 0)).selectAll(),
            this.moAccess.startQuery(ATTRParamType.INSTANCE, Constraints.equal(ATTRParamType.ATTR_NAME, ATTRParamType.MO_ADDITIONAL_PARAM_SAVE_LAST_VALUE.getParamName())).selectAll(),
            this.moAccess.startQuery(TreatmentParameterType.INSTANCE).selectAll(),
            this.moAccess.startQuery(TreatmentDefinitionSqlFormulaType.INSTANCE).selectAll(),
            this.moAccess.startQuery(RepListOfValueType.INSTANCE).selectAll(),
            this.moAccess.startQuery(RepQueryType.INSTANCE).selectAll()
        }));

        loadQueries(treatmentTypeConstraint,queries,this.moAccess, true);
        // All results go into one MoSet built for the user's locale; every component works on this
        // set.
        this.moSet = MoSetBuilder.init(this.moAccess.getLocale()).addAll(this.moAccess.runQueries(queries.toArray(new MoQuery[queries.size()]))).getMoSet();
    }

    /**
     * For each security-group constraint combined with the type constraint, adds the definition
     * query and its language-table query. fullLoad selects all definition columns and also loads
     * parameter links joined to the allowed definitions; otherwise only NAME and FOLDER are
     * selected and no links are loaded. With two constraints and fullLoad, six queries are added.
     */
    public static void loadQueries(Constraint treatmentTypeConstraint,List<MoQuery> queries, MoAccess moAccess, boolean fullLoad) {
        for (final Constraint constraint : SecurityGroupAdditionalConstraint.getConstraints(moAccess, TreatmentDefinitionType.INSTANCE,
                UDPUserType.INSTANCE, treatmentTypeConstraint)) {
            if (fullLoad) {
                queries.add(moAccess.startQuery(TreatmentDefinitionType.INSTANCE, constraint).selectAll());
                // Comparing TREATMENT_DEF_ID with TreatmentDefinitionType.ID joins each link to a
                // definition that satisfies the same constraint.
                queries.add(moAccess.startQuery(TreatmentDefParamLinkType.INSTANCE, Constraints.and(
                    Constraints.equal(TreatmentDefParamLinkType.TREATMENT_DEF_ID, TreatmentDefinitionType.ID),
                    constraint
                )).selectAll());
            }
            else {
                queries.add(moAccess.startQuery(TreatmentDefinitionType.INSTANCE, constraint).select(TreatmentDefinitionType.NAME).select(TreatmentDefinitionType.FOLDER));
            }

            queries.add(
                moAccess.
                    startQuery(
                        TreatmentDefinitionLgType.INSTANCE,
                        Constraints.and(
                            Constraints.equal(TreatmentDefinitionLgType.ID, TreatmentDefinitionType.ID),
                            constraint)
                    ).selectAll()
            );

        }

    }

    /**
     * Allows only the batch, free SQL and stored procedure process types. Without DI access,
     * definitions must also have DI_RESTRICTED null or false; for example, a free SQL process with
     * DI_RESTRICTED true is excluded for such a user.
     */
    public static Constraint getTreatmentTypeConstraint(boolean diProcessAccess) {
        Constraint treatmentTypeConstraint = Constraints.or(
                Constraints.equal(TreatmentDefinitionType.TYPE, TTreatmentTypeType.COMPL_PROCESS_BASED_ON_BATCH_ID),
                Constraints.equal(TreatmentDefinitionType.TYPE, TTreatmentTypeType.COMPL_PROCESS_BASED_ON_FREE_SQL_ID),
                Constraints.equal(TreatmentDefinitionType.TYPE, TTreatmentTypeType.COMPL_PROCESS_BASED_ON_STORED_PROC_ID)
        );

        if (!diProcessAccess) {
            treatmentTypeConstraint = Constraints.and(
                treatmentTypeConstraint,
                Constraints.or(
                    Constraints.isNull(TreatmentDefinitionType.DI_RESTRICTED),
                    Constraints.equal(
                        TreatmentDefinitionType.DI_RESTRICTED,
                        Boolean.FALSE)
                )
            );
        }

        return treatmentTypeConstraint;
    }

    private void addListeners() {
        // On each definition selection, the parameter links, their LOVs and the prompts are
        // rebuilt before the bottom of the split is swapped.
        selectionHandler.addListener(TreatmentDefinitionType.INSTANCE, (MoSingleSelectionListener) treatmentDefMo -> {
            if (treatmentDefMo != null) {
                List<ManagedObject> paramLinkMos = getAllParamLink(treatmentDefMo);
                LOVHelper lovHelper = loadLOVs(paramLinkMos);
                LovPromptUtils lovPromptUtils =  LovPromptUtils.initForUserDefinedProcess(treatmentDefMo.get(TreatmentDefinitionType.ID),
                        AdditionnalProcessPanel.this.moSet);
                HashSet<LovPrompt> lovPrompts = lovPromptUtils.getLovPrompts();

                AdditionnalProcessPanel.this.paramLinkTableVisible  = ! paramLinkMos.isEmpty();
                // Guards against events arriving before the layout exists; the placeholder added
                // in getProcessPropertiesPanel satisfies the second check.
                if (split != null && split.getBottomComponent() != null) {
                    // The properties tab is brought forward so the user sees the new parameter
                    // table.
                    AdditionnalProcessPanel.this.tabbedPane.setSelectedIndex(PARAM_TAB_INDEX);
                    if (AdditionnalProcessPanel.this.paramLinkTableVisible) {
                        createParameterTable(lovHelper, lovPrompts);

                        AdditionnalProcessPanel.this.panelTable.setVisible(true);
                        AdditionnalProcessPanel.this.emptyPanel.setVisible(false);
                        // Adding at BOTTOM replaces the split's current bottom component; the
                        // divider is then reset to 175 pixels.
                        split.add(AdditionnalProcessPanel.this.panelTable, JSplitPane.BOTTOM);
                        split.setDividerLocation(175);
                    } else {
                        if (panelTable != null) {
                            AdditionnalProcessPanel.this.panelTable.setVisible(false);
                        }
                        AdditionnalProcessPanel.this.emptyPanel.setVisible(true);
                        split.add(AdditionnalProcessPanel.this.emptyPanel, JSplitPane.BOTTOM);
                        split.setDividerLocation(175);
                    }
                    revalidate();
                }
            } else {
                // Deselection puts a blank panel at the bottom and hides both the parameter and
                // empty panels.
                split.add(new JPanel(), JSplitPane.BOTTOM);
                split.setDividerLocation(175);
                if (panelTable != null) {
                    AdditionnalProcessPanel.this.panelTable.setVisible(false);
                }
                AdditionnalProcessPanel.this.emptyPanel.setVisible(false);
            }
        });
    }

    /**
     * Collects the list-of-values object of every parameter that has one, builds an LOVHelper over
     * them, and then preselects stored multi-value choices. This order matters because
     * preselection needs the helper's internal MoSets.
     */
    private LOVHelper loadLOVs(List<ManagedObject> paramLinkMos) {
        final MoList lovMos = new MoList();
        for (ManagedObject paramLinkMo : paramLinkMos) {
            ManagedObject paramMo = MoLinkUtils.findTargetMo(paramLinkMo, TreatmentDefParamLinkType.TREATMENT_PARAMETER_ID, AdditionnalProcessPanel.this.moSet);
            ManagedObject lovMo = MoLinkUtils.findTargetMo(paramMo,TreatmentParameterType.LOV_ID, AdditionnalProcessPanel.this.moSet);
            if (lovMo != null) {
                lovMos.add(lovMo);
            }
        }

        LOVHelper lovHelper = LOVHelper.initWithLovMos(AdditionnalProcessPanel.this.moSet, AdditionnalProcessPanel.this.moAccess, lovMos);
        initMultiValueLovDataForEditor(lovHelper, paramLinkMos);
        return lovHelper;
    }

    private void createEmptyPanel() {
        this.emptyPanel = new JPanel();
        this.emptyPanel.setName("emptyPanel");
        this.emptyPanel.add(new JLabel(ATRResource.getString("NoParametersPanel.label.noparam")));
    }

    /**
     * The panel always reports itself unmodified; edits are saved only through commit, which
     * ExecuteAction calls.
     */
    @Override
    public boolean isModified() {
        return false;
    }

    @Override
    public boolean commit() {
        // A missing or empty save-last-value setting means values are saved. Otherwise
        // Boolean.valueOf decides, so "true" in any case saves while "false" or any other text
        // skips saving.
        String attrValue = AttrParamUtils.getValue(ATTRParamType.MO_ADDITIONAL_PARAM_SAVE_LAST_VALUE.getParamName(), this.moSet);
        boolean saveValues = true;
        if (!StringUtils.isEmptyString(attrValue)) {
            saveValues = Boolean.valueOf(attrValue);
        }

        // Returns true when nothing needed saving or saving was skipped; otherwise it returns the
        // result of applyChanges.
        boolean committed = true;
        if (saveValues && AdditionnalProcessPanel.this.moSet.containsChanges()) {
            committed = AdditionnalProcessPanel.this.moAccess.applyChanges(AdditionnalProcessPanel.this.moSet, AuditCommentFunctor.DEFAULT
                , TreatmentDefinitionType.INSTANCE);
        }

        return committed;
    }

    /**
     * Returns the decoded parameter values ordered by PARAM_RANK, one array slot per link. For
     * example, links with ranks 2 and 1 give [value of rank 1, value of rank 2]. A link with no
     * serialized value contributes null.
     */
    private Object[] getParamValues(ManagedObject treatmentMo) {
        List<ManagedObject> paramLinkMos = getAllParamLink(treatmentMo);
        paramLinkMos.sort(Comparator.comparing(mo -> mo.get(TreatmentDefParamLinkType.PARAM_RANK)));
        Object[] values = new Object[paramLinkMos.size()];
        int index = 0;
        for (ManagedObject paramLinkMo : paramLinkMos) {
            String serializedObject =  paramLinkMo.get(TreatmentDefParamLinkType.SERIALIZED_VALUE);
            Object value =  serializedObject == null ? null : LOVValueEditorProvider.readBASE64(serializedObject);
            values[index++] = handlePathPrompt(paramLinkMo, value);
        }
        return values;
    }

    private Object handlePathPrompt(final ManagedObject paramLinkMo, Object value) {
        final Integer parameterId = paramLinkMo.get(TreatmentDefParamLinkType.TREATMENT_PARAMETER_ID);
        // Looks up the parameter definition for this link by id to read its prompt type.
        final ManagedObject parameterMo = this.moSet.find(TreatmentParameterType.INSTANCE, TreatmentParameterType.ID, parameterId).getFirst();
        if (parameterMo != null) {
            Integer promptId = parameterMo.get(TreatmentParameterType.PROMPT_TYPE_ID);
            // Only parameters whose prompt type id is 28 become a File; every other value is
            // passed as decoded. A null value stays null.
            if (value != null && IntegerUtils.equals(promptId, Integer.valueOf(28))) {
                // The decoded value's string form becomes the File path.
                value = new File(StringUtils.toString(value));
            }
        }
        return value;
    }

    @SuppressWarnings("SimplifiableIfStatement")
    private List<ManagedObject> getAllParamLink(ManagedObject treatmentMo) {
        if (treatmentMo == null) {
            return Collections.emptyList();
        }

        return this.moSet.getAll(TreatmentDefParamLinkType.INSTANCE,
            paramLinkMo ->
                paramLinkMo != null &&
                    paramLinkMo.get(TreatmentDefParamLinkType.TREATMENT_DEF_ID).equals(treatmentMo.get(TreatmentDefinitionType.ID))
        );

    }


}
