/*
 * Shows a sequence execution together with its child executions. loadData fills a MoSet with all
 * treatment definitions and their language rows, then with the root execution and its children
 * from a load operation. createLayout shows only a logs area when exactly one execution is loaded;
 * otherwise it adds a tree table of executions on the left. Every execution selection in the
 * panel's own selection handler rebuilds the logs area with a new MoLogsPanel. The constructor
 * loads data, builds the layout, adds the listener and only then selects the root, so that first
 * selection already fills the logs area. The tree hangs from a root object linked to the execution
 * whose id equals rootExecId, and children are nested through EXEC_FATHER_ID.
 */
package com.brabetor.client.tech.processes.followup;

import com.brabetor.client.tech.processes.utils.PositionSorter;
import com.brabetor.client.tech.processes.utils.RootTreatmentSorter;
import com.brabetor.client.tech.processes.utils.StatusConverter;
import com.brabetor.client.tech.processes.utils.TreatmentExecItemRenderer;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.hierarchy.HierarchyAssocLongType;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.hierarchy.HierarchyRootType;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.gui.GUISplitPanelBuilder;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.table.treetable.JMoTreeTable;
import com.brabetor.gui.mo.table.treetable.JMoTreeTableBuilder;
import com.brabetor.gui.mo.table.treetable.JTreeTableScrollPane;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.interfaces.tech.operations.treatments.LoadTreatmentExecViewOperationContext;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionLgType;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionType;
import com.brabetor.metamodel.functions.treatment.TreatmentExecType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TValuationPointType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;

/**
 * Panneau de suivi propre aux séquences qui diffère du {@link MoLogsPanel} par l'ajout d'un arbre des TreatmentExec.
 */
public class SequenceFollowUpPanel extends FollowUpPanel {

    /**
     * Id of the sequence execution; when it is null, loadData loads only the treatment
     * definitions.
     */
    private final Long rootExecId;
    private final MoAccess moAccess;
    private final MoSelectionHandler selectionHandler;
    private final EntitiesLoadingPolicy entitiesLoadingPolicy;
    /**
     * Shared by the tree table, the hierarchy, the logs panels and the title; filled in loadData
     * and extended in createRootAssociations.
     */
    private MoSet moSet;

    private JPanel logsPanel;
    /**
     * Stays null when the tree is not built (exactly one execution loaded), which the constructor
     * checks.
     */
    private JTreeTableScrollPane treeTable;


    public SequenceFollowUpPanel(Long rootExecId, MoAccess moAccess) {
        this(rootExecId, moAccess, EntitiesLoadingPolicy.BULK);
    }



    public SequenceFollowUpPanel(Long rootExecId, MoAccess moAccess, EntitiesLoadingPolicy entitiesLoadingPolicy) {
        this.rootExecId = rootExecId;
        this.moAccess = moAccess;
        this.entitiesLoadingPolicy = entitiesLoadingPolicy;
        // Each instance creates its own selection handler before any data or layout uses it.
        this.selectionHandler = new MoSelectionHandler();
        // createLayout counts the executions loaded here, and addListener must run before the root
        // is selected below.
        loadData();
        createLayout();
        addListener();

        Key key = KeyBuilder.createSingle(TreatmentExecType.INSTANCE, rootExecId);
        // Si l'arborescence est affichée, la racine est dépliée et sélectionnée
        if (treeTable != null) {
            JMoTreeTable rightTable = treeTable.getRightTable();
            // Expands and selects the root row in the tree, which was built with this panel's
            // selection handler.
            rightTable.getTree().expandAndSelect(key);
        }
        // Sinon, l'exécution est sélectionnée directement
        else {
            // If the root execution is not in moSet, nothing is selected and the logs area stays
            // empty.
            ManagedObject mo = moSet.findMo(key);
            if (mo != null) {
                selectionHandler.forceSelect(mo);
            }
        }
    }

    private void addListener() {
        // The cast makes the method reference a MoSingleSelectionListener, so each execution
        // selection, including a null one, reaches refreshLogsPanel.
        selectionHandler.addListener(TreatmentExecType.INSTANCE, (MoSingleSelectionListener) this::refreshLogsPanel);
    }

    @Override
    protected void createLayout() {
        setLayout(new BorderLayout());

        // Example: a sequence loaded with no children gives one execution and shows only the logs;
        // two or more, or zero, give the split view with the tree.
        if (moSet.getAll(TreatmentExecType.INSTANCE).size() == 1) {
            add(createLogsPanel(), BorderLayout.CENTER);
        }
        else {
            JSplitPane splitPane = GUISplitPanelBuilder.initHorizontal()
                    .setLeft(createTreePanel())
                    .setRight(createLogsPanel())
                    .setDividerLocation(380)
                    .getSplitPane();
            add(splitPane, BorderLayout.CENTER);
        }
    }


    private JPanel createLogsPanel() {
        logsPanel = new JPanel(new BorderLayout());
        logsPanel.setName("logsPanel");
        return logsPanel;
    }

    private JComponent createTreePanel() {
        HierarchyManager hierarchy = createHierarchy();
        MoDescriptionHandler descriptionHandler = moAccess.getDescriptionHandler();
        // The fixed left column holds the execution tree, and the right side shows the entity
        // type, the definition, and a status icon column converted by StatusConverter.
        treeTable = JMoTreeTableBuilder.init(moSet, hierarchy, TreatmentExecType.INSTANCE, false, descriptionHandler, selectionHandler)
                .addColumn(TreatmentExecType.ENTITY_TYPE_ID)
                .addColumn(TreatmentExecType.TREATMENT_DEF_ID)
                .addIconColumn(descriptionHandler.getName(TreatmentExecType.STATUS_ID),
                        descriptionHandler.getName(TreatmentExecType.STATUS_ID),
                        new StatusConverter(descriptionHandler))
                .useObjectTypeRenderer(TreatmentExecType.INSTANCE, new TreatmentExecItemRenderer(moSet))
                .getTreeTableWithFixedLeft();

        // Column widths in pixels: 180 for the tree column, then 120 and 50 for the first two
        // right columns.
        TableUtils.resizeColumn(treeTable.getLeftTable(), 0, 180);
        TableUtils.resizeColumn(treeTable.getRightTable(), 0, 120);
        TableUtils.resizeColumn(treeTable.getRightTable(), 1, 50);

        JToolBar toolBar = treeTable.getDefaultTreeToolBar();

        JPanel panel = new JPanel(new BorderLayout());
        panel.add(toolBar, BorderLayout.NORTH);
        panel.add(treeTable, BorderLayout.CENTER);

        addPopupMenu(treeTable.getLeftTable());
        addPopupMenu(treeTable.getRightTable());
        treeTable.setName("treePanel");

        return panel;
    }

    private void addPopupMenu(JMoTreeTable table) {
        // Popup menu with the tree table's expand actions; every optional argument is passed as
        // null.
        JMoPopupMenu menu = JMoPopupMenu.getExpandTreeTablePopupMenu(table, null, null, null, null);
        table.setPopupMenu(menu);
    }



    private HierarchyManager createHierarchy() {
        // Two levels are declared: from the root through association objects (ROOT_ID to
        // ASSOCIATION_ID) down to executions, then from execution to execution through
        // EXEC_FATHER_ID, each with its own sorter.
        return HierarchyManagerBuilder.init(moSet)
                .declare(HierarchyRootType.ID, TreatmentExecType.ID, HierarchyAssocLongType.ROOT_ID,
                        HierarchyAssocLongType.ASSOCIATION_ID)
                .declare(TreatmentExecType.ID, TreatmentExecType.EXEC_FATHER_ID)
                .registerSorter(HierarchyRootType.INSTANCE, new RootTreatmentSorter())
                .registerSorter(TreatmentExecType.INSTANCE, new PositionSorter())
                .get(createRootAssociations());
    }



    private ManagedObject createRootAssociations() {
        // Root objects in moSet are replaced by this single new root on each call.
        ManagedObject rootMo = HierarchyRootType.createRoot("root", 1);
        moSet.reset(new ObjectType[] {HierarchyRootType.INSTANCE}, Collections.singletonList(rootMo));

        List<ManagedObject> moToAdd = new ArrayList<>();
        // Parcourt des TreatmentExecType pour retrouver l'exécution à la racine
        List<ManagedObject> treatmentExecRootMos = moSet.getAll(TreatmentExecType.INSTANCE,
                (treatmentExec) -> {
                    Long execId = treatmentExec.get(TreatmentExecType.ID);
                    return execId.longValue() == rootExecId.longValue();
                });
        for (ManagedObject treatmentExecRootMo : treatmentExecRootMos) {
            ManagedObject associationMo = HierarchyAssocLongType.createAssociation(
                    treatmentExecRootMo.get(TreatmentExecType.ID), rootMo);
            moToAdd.add(associationMo);
        }
        // All association objects are replaced, so repeated calls do not stack links under the
        // root.
        moSet.reset(new ObjectType[] {HierarchyAssocLongType.ASSOCIATION_TYPE}, moToAdd);
        return rootMo;
    }

    private void refreshLogsPanel(ManagedObject mo) {
        logsPanel.removeAll();
        // A deselection leaves the logs area empty and lays it out again.
        if (mo == null) {
            revalidate();
            return;
        }
        Integer entityTypeId = mo.get(TreatmentExecType.ENTITY_TYPE_ID);
        ObjectType objectTypeFromEntityType = null;
        // Executions with no entity type, or whose entity type maps to no object type, show no
        // logs.
        if (entityTypeId != null) {
            objectTypeFromEntityType = TEntityTypeType.getObjectTypeFromEntityType(entityTypeId);
        }
        if (objectTypeFromEntityType == null)  {
            revalidate();
            return;
        }

        // The logs panel gets a new selection handler of its own, so its stage and result
        // selections stay separate from the tree's selection.
        MoLogsPanel moLogsPanel = new MoLogsPanel(moAccess, new MoSelectionHandler(), mo, entitiesLoadingPolicy);
        logsPanel.add(moLogsPanel, BorderLayout.CENTER);
        moLogsPanel.selectTreatmentExec(mo.get(TreatmentExecType.ID));

        revalidate();
    }

    protected void loadData() {
        // Chargement de l'ensemble des classes des traitements avec la description
        moSet = MoSetBuilder.init(moAccess.getLocale())
                .addAll(moAccess
                        .runQueries(new MoQuery[] {moAccess.startQuery(TreatmentDefinitionType.INSTANCE).selectAll(),
                                moAccess.startQuery(TreatmentDefinitionLgType.INSTANCE).selectAll()}))
                .getMoSet();

        // Récupération de l'exécution de la séquence et de ses enfants
        if (rootExecId != null) {
            // Loads the root execution and its children in the session locale; errors are reported
            // through a dialog attached to this panel.
            LoadTreatmentExecViewOperationContext context = LoadTreatmentExecViewOperationContext
                    .initForLoadANodeAndItsChildren(moAccess.getLocale(),
                            new HashSet<>(Collections.singletonList(rootExecId)),
                            new MoOperationErrorCallbackDialog(this));
            moAccess.runOperation(context);
            List<ObjectType> objectTypes = context.getObjectTypes();

            // Ajout des points de valorisation lorsque des devises sont chargées
            if (objectTypes.contains(TCurrencyType.INSTANCE)) {
                moSet.reset(new ObjectType[] {TValuationPointType.INSTANCE},
                        moAccess.getFromCache(new ObjectType[] {TValuationPointType.INSTANCE}));
            }

            // Réinitialise les exécutions avant d'ajouter les résultats chargés
            moSet.reset(new ObjectType[] {TreatmentExecType.INSTANCE}, Collections.emptyList());
            // Each type reported by the operation is replaced by the loaded objects; because
            // executions were emptied just before, no earlier executions remain even when
            // TreatmentExecType is not among these types.
            moSet.reset(objectTypes.toArray(new ObjectType[objectTypes.size()]), context.getResultMos());
        }
    }

    @Override
    public boolean isModified() {
        // The panel only displays data, so there is never anything to save.
        return false;
    }

    @Override
    public boolean commit() {
        return false;
    }

    @Override
    public FollowUpTitleProvider getFollowUpTitle(int treatmentDefId) {
        return new FollowUpTitleProvider() {
            @Override
            public String getTitle() {
                // The title is the description of the launch-sequence definition, taken from the
                // definitions loaded into moSet, and it is computed again on each call.
                MoStringifier stringifier = moAccess.getDescriptionHandler()
                        .getStringifier(TreatmentDefinitionType.INSTANCE);
                return stringifier.toString(TreatmentDefinitionInstances.MO_LAUNCH_SEQUENCE, moSet);
            }

            @Override
            public ImageIcon getFrameIcon() {
                return IconsResource.getImageIcon("action.followup");
            }
        };
    }

    @Override
    public void selectTreatmentExec(Long execId) {
        // Aucune action
    }
}
