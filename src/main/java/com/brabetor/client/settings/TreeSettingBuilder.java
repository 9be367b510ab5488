/*
 * Assembles a Swing tree panel of settings from an array of setting definitions, configured
 * through chained calls that end in create(). create() first builds a merged MoSet holding the
 * initial data, each definition's typologies, its hierarchy data and its virtual root node, and
 * records one root node per definition in a map. That map is then read to declare the hierarchy
 * and to register renderers, so these steps must run in that order. Optional import and export
 * actions, the check-box checker and an automatically selected key are kept in fields and only
 * take effect inside create(). Selection state comes from a SelectedSettingsProvider, which only
 * withExportButton creates.
 */
package com.brabetor.client.settings;

import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.hierarchy.DefaultSorter;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.hierarchy.HierarchyRootType;
import com.brabetor.core.mo.utils.MoSetUtils;
import com.brabetor.core.mo.utils.nextid.NextIdProvider;
import com.brabetor.core.mo.utils.nextid.NextIdUtils;
import com.brabetor.core.mo.utils.stringifier.MoFieldStringifier;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.jtree.JMoTree;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.gui.mo.jtree.JMoTreePanel;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;

/**
 * Builder class, center of this package.
 * Goal: Simply create a JMoTreePanel from a list of {@link GuiSettingDefinition}.
 *
 */
class TreeSettingBuilder {

    /**
     * Each step of create() walks this array in order, so root node ids are drawn from the
     * provider in this sequence.
     */
    private final GuiSettingDefinition[] settingDefinitions;

    /**
     * Only withExportButton assigns this. create() dereferences it when the checker is enabled or
     * a key is preselected, so withExportButton must be called first in those cases.
     */
    private SelectedSettingsProvider selectedSettingsProvider;
    private MoSet initialMoSet;
    private ImportSettingAction importAction;
    private ExportSettingAction exportAction;
    /**
     * True by default and cleared by withoutCheck. It decides whether a checker is registered, and
     * it is also passed to the setting renderer.
     */
    private boolean registerTreeChecker = true;

    /**
     * Filled by createHierarchyData and read by createHierarchyManagerBuilder and
     * createMoTreePanel. An entry is stored for every definition, even one whose root node is left
     * out of the data.
     */
    private final Map<GuiSettingDefinition, SettingRootNode> rootNodeBySettingDefinition = new HashMap<>();

    private final MoPanelContext panelContext;
    /**
     * When not null, create() selects this key in the provider, tells the search component a key
     * was preselected, and selects it in the fully expanded tree.
     */
    private Key keyAutomaticallySelected;

    /**
     * Creates a builder for the provided {@link GuiSettingDefinition}.
     * @param settingDefinitions {@link GuiSettingDefinition} from which data will be build demands.
     * @param panelContext see {@link MoPanelContext}
     * @return an instance of this object
     */
    static TreeSettingBuilder init(GuiSettingDefinition[] settingDefinitions, MoPanelContext panelContext) {
        return new TreeSettingBuilder(settingDefinitions, panelContext);
    }

    /**
     * Adds an export button in the created panel.
     * @param progressHandler object managing progress and cancellation over a long operation, see {@link LengthyOperationProgressHandler}
     * @param settingCountListener executed every time number of selected setting change
     * @param lastUsedDirectory the object store last used directory.
     * @return an instance of this object
     */
    TreeSettingBuilder withExportButton(LengthyOperationProgressHandler progressHandler, Consumer<Integer> settingCountListener, LastUsedDirectory lastUsedDirectory) {
        // The lambda reads exportAction when it runs, not when it is built, so it reaches the
        // action assigned below. A count of 0 disables export; a count of 3 enables it.
        Consumer<Integer> refreshExportButton = selectedSettingsCount -> exportAction.setEnabled(selectedSettingsCount > 0);
        selectedSettingsProvider = new SelectedSettingsProvider(settingDefinitions, panelContext.getSelectionHandler(), panelContext.getMoAccess());
        // andThen runs the button refresh first, then the caller's listener with the same count.
        selectedSettingsProvider.setSettingRefreshFunctor(refreshExportButton.andThen(settingCountListener));
        exportAction = new ExportSettingAction(selectedSettingsProvider, progressHandler, panelContext, lastUsedDirectory);
        return this;
    }

    /**
     * Adds an import button in the created panel.
     * @param progressHandler object managing progress and cancellation over a long operation, see {@link LengthyOperationProgressHandler}
     * @param importCallback used to {@link ImportSettingAction}
     * @param lastUsedDirectory the object store last used directory.
     * @return an instance of this object
     */
    TreeSettingBuilder withImportButton(LengthyOperationProgressHandler progressHandler, ImportSettingAction.CallBack importCallback, LastUsedDirectory lastUsedDirectory) {
        // Unlike export, the import action does not use the selection provider, so it can be added
        // on its own.
        importAction = new ImportSettingAction(importCallback, progressHandler, panelContext, lastUsedDirectory);
        return this;
    }

    /**
     * @param moSet an initial MoSet used to build the tree.
     * @return an instance of this object
     */
    TreeSettingBuilder usingMoSet(MoSet moSet) {
        this.initialMoSet = moSet;
        return this;
    }


    /**
     * @return an instance of this object. Set the panel to have no check boxes.
     */
    TreeSettingBuilder withoutCheck() {
        registerTreeChecker = false;
        return this;
    }

    private TreeSettingBuilder(GuiSettingDefinition[] settingDefinitions, MoPanelContext panelContext) {
        this.settingDefinitions = settingDefinitions;
        this.panelContext = panelContext;
    }

    /**
     * Create the {@link JMoTreePanel} from the given {@link GuiSettingDefinition} and from options (see other methods) that wanted to be added.
     *
     * @return a configured {@link JMoTreePanel}.
     */
    JMoTreePanel create() {
        //Build hierarchy data and hierarchy manager
        final ManagedObject rootMo = ManagedObjectBuilder.init(HierarchyRootType.INSTANCE)
                .set(HierarchyRootType.ID, 1)
                .set(HierarchyRootType.NAME, "Setting")
                .getMo();
        // The root id 1 becomes the father id of every definition's root node.
        MoSet mergeMoSet = createHierarchyData((int) rootMo.get(HierarchyRootType.ID), initialMoSet);
        final HierarchyManagerBuilder hierarchyManagerBuilder = createHierarchyManagerBuilder(mergeMoSet);

        //Add checker if needed
        if (registerTreeChecker) {
            // Reads selectedSettingsProvider, which is set only by withExportButton.
            hierarchyManagerBuilder.registerChecker(selectedSettingsProvider.asCheckerFunctor());
        }

        // Sorts the setting root nodes that sit directly under the hidden hierarchy root.
        registerRootSorter(mergeMoSet, hierarchyManagerBuilder);
        final HierarchyManager hierarchyManager = hierarchyManagerBuilder.get(rootMo);

        //Create mo tree panel
        final JMoTreePanel treePanel = createMoTreePanel(hierarchyManager, mergeMoSet);
        // The provider selection is made before the search component is built, and the boolean
        // passed to the search component says whether a key was preselected.
        if (keyAutomaticallySelected != null) {
            selectedSettingsProvider.select(keyAutomaticallySelected);
        }

        //Add 'search' and 'import/export' tool bar buttons
        JComponent search = SearchUtils.createSearchComponent(treePanel, hierarchyManager, mergeMoSet, selectedSettingsProvider, keyAutomaticallySelected != null);
        handleToolBarButtons(hierarchyManager, treePanel, search);
        // Every node is expanded before the key is selected in the tree view.
        if (keyAutomaticallySelected != null) {
            GUIUtils.expandAll(treePanel.getTree());
            treePanel.getTree().select(keyAutomaticallySelected);
        }
        return treePanel;
    }

    private void registerRootSorter(MoSet mergeMoSet, HierarchyManagerBuilder hierarchyManagerBuilder) {
        hierarchyManagerBuilder.registerSorter(HierarchyRootType.INSTANCE, DefaultSorter.init(mergeMoSet, panelContext.getDescriptionHandler()));
    }

    private JMoTreePanel createMoTreePanel(HierarchyManager hierarchyManager, MoSet mergeMoSet) {
        // The tree gets a panel context cloned from this builder's context but bound to the merged
        // MoSet. The hierarchy root is labelled by its NAME field, which is "Setting" here.
        JMoTreeBuilder treeBuilder = JMoTreeBuilder.init(hierarchyManager, panelContext.cloneBuilder().withMoSet(mergeMoSet).getPanelContext())
                .useDefaultRenderer(TreeRenderers.createSubNodeRenderer())
                .setSpecificLabelStringifier(HierarchyRootType.INSTANCE, new MoFieldStringifier(HierarchyRootType.NAME));
        // For each definition, one renderer is registered for its virtual root type and one
        // setting renderer is shared by all of its object types.
        for (GuiSettingDefinition settingDefinition : settingDefinitions) {
            //root renderer
            treeBuilder.useObjectTypeRenderer(rootNodeBySettingDefinition.get(settingDefinition).getInstance(), TreeRenderers.createRootSettingNodeRenderer());

            //setting terminal renderer
            var settingRenderer = TreeRenderers.createSettingRenderer(registerTreeChecker, initialMoSet);
            Arrays.stream(settingDefinition.getObjectTypes()).forEach(objectType -> treeBuilder.useObjectTypeRenderer(objectType, settingRenderer));
        }
        final JMoTreePanel treePanel = treeBuilder.getTreePanel();
        // With the root hidden and root handles shown, the setting root nodes appear as expandable
        // top-level entries.
        treePanel.getTree().setShowsRootHandles(true);
        treePanel.getTree().setRootVisible(false);
        return treePanel;
    }

    /**
     * Links each definition's root node to the hierarchy root through its father id field and
     * gives all root nodes one shared DefaultSorter. Each definition then declares its own levels
     * beneath the root node's id field. This relies on rootNodeBySettingDefinition having been
     * filled by createHierarchyData.
     */
    private HierarchyManagerBuilder createHierarchyManagerBuilder(MoSet mergeMoSet) {
        final HierarchyManagerBuilder hierarchyManagerBuilder = HierarchyManagerBuilder.init(mergeMoSet);
        final DefaultSorter sorter = DefaultSorter.init(mergeMoSet, panelContext.getDescriptionHandler());
        for (GuiSettingDefinition settingDefinition : settingDefinitions) {
            final SettingRootNode settingRootNode = rootNodeBySettingDefinition.get(settingDefinition);
            hierarchyManagerBuilder.declare(HierarchyRootType.ID, settingRootNode.getFatherIdField())
                    .registerSorter(settingRootNode.getInstance(), sorter);
            settingDefinition.declareHierarchy(hierarchyManagerBuilder,
                    settingRootNode.getInstance(),
                    settingRootNode.getIdField(),
                    panelContext.getDescriptionHandler(),
                    mergeMoSet);
        }
        return hierarchyManagerBuilder;
    }

    /**
     * Starts from a builder seeded with initialMoSet and, for each definition, appends its
     * typologies, its hierarchy data and, if that data is not empty, its root node.
     */
    private MoSet createHierarchyData(Integer hierarchyRootId, MoSet initialMoSet) {
        final MoSetBuilder moSetBuilder = MoSetUtils.duplicateMoSet(initialMoSet);

        //there is no db for setting object, simple provider
        final NextIdProvider idProvider = NextIdUtils.getNextIdProviderWithoutDb();
        for (GuiSettingDefinition settingDefinition : settingDefinitions) {
            var settingRootNode = new SettingRootNode(hierarchyRootId, idProvider.nextId(), settingDefinition.getName(panelContext.getDescriptionHandler()));
            // Typologies are added before createHierarchyData is called, so the definition can
            // read them through moSetBuilder.getMoSet().
            moSetBuilder.addAll(settingDefinition.getTypologies(panelContext.getMoAccess()));
            // The root node is recorded before the hasData check, so the later steps find a root
            // node for every definition.
            rootNodeBySettingDefinition.put(settingDefinition, settingRootNode);
            boolean hasData = settingDefinition.createHierarchyData(settingRootNode.getId(), moSetBuilder.getMoSet(), idProvider, moSetBuilder, panelContext.getDescriptionHandler());
            // When a definition reports no data, its root node MO is not added, so it gets no
            // branch of its own.
            if (hasData) {
                moSetBuilder.add(settingRootNode.getMo());
            }
        }
        return moSetBuilder.getMoSet();
    }

    /**
     * Toolbar order is: separator, search, import, export, separator, select all, unselect all,
     * separator. The import and export buttons appear only when their actions exist. The selection
     * buttons appear only when the provider exists.
     */
    private void handleToolBarButtons(final HierarchyManager hierarchyManager, final JMoTreePanel treePanel, final JComponent search) {
        treePanel.getTreeToolBar().addSeparator();
        treePanel.getTreeToolBar().add(search);

        //Install right menu
        JMoTree moTree = treePanel.getTree();
        JMoPopupMenu popupMenu = new JMoPopupMenu();
        moTree.setPopupMenu(popupMenu);


        if (importAction != null) {
            addActionWithLabel(treePanel, importAction);
        }
        if (exportAction != null) {
            addActionWithLabel(treePanel, exportAction);
            // Any selection of a setting object type also enables export, on top of the
            // count-based refresh.
            refreshAction(exportAction, settingDefinitions, panelContext.getSelectionHandler());
        }
        if (importAction != null || exportAction != null) {
            treePanel.addSeparator();
        }
        if (selectedSettingsProvider != null) {
            //create select / deselect action
            CustomAbstractAction selectAll = TreeActions.createSelectAllSettings(selectedSettingsProvider, hierarchyManager, treePanel);
            JButton selectAllActionAdded = treePanel.addAction(selectAll, (String) selectAll.getValue(Action.SHORT_DESCRIPTION));
            // Setting the component names lets these buttons be looked up by name.
            selectAllActionAdded.setName("selectAll");
            CustomAbstractAction unselectAll = TreeActions.createUnselectAllSetting(selectedSettingsProvider, treePanel);
            JButton unselectAllActionAdded = treePanel.addAction(unselectAll, (String) unselectAll.getValue(Action.SHORT_DESCRIPTION));
            unselectAllActionAdded.setName("unselectAll");
            treePanel.addSeparator();
        }
    }

    /**
     * The short description is both the second argument to addAction and the button's visible
     * text.
     */
    private static void addActionWithLabel(JMoTreePanel treePanel, Action action) {
        JButton jButton = treePanel.addAction(action, (String) action.getValue(Action.SHORT_DESCRIPTION));
        jButton.setText((String) action.getValue(Action.SHORT_DESCRIPTION));
    }

    /**
     * One listener is shared by every object type of every definition. It only ever enables
     * export; disabling is left to the selected-count functor set in withExportButton.
     */
    private static void refreshAction(ExportSettingAction exportAction, GuiSettingDefinition[] settingDefinitions, MoSelectionHandler selectionHandler) {
        MoSelectionListener refreshExportActionListener = new MoSelectionListener() {
            @Override
            public void moSelected(ManagedObject mo) {
                exportAction.setEnabled(true);
            }

            @Override
            public void mosSelected(ManagedObject[] mos) {
                exportAction.setEnabled(true);
            }
        };
        Arrays.stream(settingDefinitions)
                .flatMap(settingDefinition -> Arrays.stream(settingDefinition.getObjectTypes()))
                .forEach(objectType -> selectionHandler.addListener(objectType, refreshExportActionListener));
    }

    /**
     * Only stores the key; it takes effect in create(), which then also needs
     * selectedSettingsProvider to be set.
     */
    public TreeSettingBuilder select(Key keyAutomaticallySelected) {
        this.keyAutomaticallySelected = keyAutomaticallySelected;
        return this;
    }
}
