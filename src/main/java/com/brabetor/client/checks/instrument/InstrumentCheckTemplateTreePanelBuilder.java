/*
 * Builds a Swing tree panel that shows instrument check templates grouped in folders under a
 * single synthetic root node. The builder first collects options, then get() declares a hierarchy
 * over the shared MoSet and wraps it in a tree model with renderers. In editable mode it also
 * wires drag and drop and the add-folder, new, duplicate and delete actions. Every one of these
 * edits ends by calling one shared post-action consumer. That consumer rebuilds the root and its
 * associations in the MoSet, resets the hierarchy while keeping the tree's state, and selects a
 * key when one is given. getEditableTreePanel switches the child type to the XML template type
 * before building, and a later getTreePanel call on the same builder keeps that XML type.
 */
package com.brabetor.client.checks.instrument;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.checks.instrument.settings.actions.ActionObjectTypeProvider;
import com.brabetor.client.checks.instrument.settings.actions.DuplicateAction;
import com.brabetor.client.checks.instrument.settings.actions.InstrumentCheckTemplateOpenAction;
import com.brabetor.client.dialogs.RemoveConfirmationDialog;
import com.brabetor.client.utils.folder.AddFolderAction;
import com.brabetor.client.utils.folder.FolderUtils;
import com.brabetor.client.utils.renderer.FolderRenderer;
import com.brabetor.client.utils.sorter.FolderTreeSorter;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.hierarchy.HierarchyAssocType;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.hierarchy.HierarchyRootType;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.IsNullFilter;
import com.brabetor.core.operations.generic.CheckDeletionOperationContext;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.action.DefaultAction;
import com.brabetor.gui.mo.dnd.DragAction;
import com.brabetor.gui.mo.dnd.DropAction;
import com.brabetor.gui.mo.jtree.DefaultMoTreeModel;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.jtree.JMoTree;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.gui.mo.jtree.JMoTreePanel;
import com.brabetor.gui.mo.jtree.JMoTreeState;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.panel.utils.ShowMessagesDialog;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.instrument.checks.InstrumentCheckTemplateRuleAssocXmlType;
import com.brabetor.metamodel.instrument.checks.InstrumentCheckTemplateType;
import com.brabetor.metamodel.instrument.checks.InstrumentCheckTemplateXmlType;
import com.brabetor.metamodel.misc.FolderType;
import com.brabetor.resources.IconsResource;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;

/**
 * Fluent builder whose options are read only when getTreePanel or getEditableTreePanel runs, so
 * all with* calls must come before either of them.
 */
public class InstrumentCheckTemplateTreePanelBuilder {

    /**
     * Set only by getEditableTreePanel; it is the owner component for the add-folder action and
     * for the confirmation, message and error dialogs of the delete action.
     */
    private JComponent parent;

    private final MoAccess moAccess;
    private final MoSet moSet;
    private final MoSelectionHandler selectionHandler;
    private final MoDescriptionHandler descriptionHandler;
    /**
     * Passed to the tree builder, used to refuse drags, and given to every edit action, so a user
     * without write rights gets a tree that cannot be changed.
     */
    private final boolean isRightReadOnly;
    /**
     * Optional; when it stays null, no checker is registered on the hierarchy for folders or
     * templates.
     */
    private AbstractSelectTemplateFunctor selectTemplatesCheckFunctor;
    private boolean withTemplateShortcut = false;
    /**
     * Object type of the leaf items, and the link field that places a leaf under its folder; they
     * start as the database template type and become the XML template type in editable mode.
     */
    private ObjectType childObjectType;
    private LinkField childField;
    private String borderTitle;
    /**
     * Icon resource key for the root node, read by RootRenderer; withRootIcon replaces it with a
     * different key.
     */
    private String rootIcon = "instrument.check.template";

    public InstrumentCheckTemplateTreePanelBuilder(
            final MoAccess moAccess,
            final MoSet moSet,
            final MoSelectionHandler selectionHandler,
            final MoDescriptionHandler descriptionHandler,
            final boolean isRightReadOnly) {
        this.moAccess = moAccess;
        this.moSet = moSet;
        this.selectionHandler = selectionHandler;
        this.descriptionHandler = descriptionHandler;
        this.isRightReadOnly = isRightReadOnly;
        // Read-only defaults; getEditableTreePanel overwrites both fields before building.
        this.childObjectType = InstrumentCheckTemplateType.INSTANCE;
        this.childField = InstrumentCheckTemplateType.FOLDER_ID;
    }

    public InstrumentCheckTemplateTreePanelBuilder withSelectTemplateFunctor(
            final AbstractSelectTemplateFunctor selectTemplatesFunctor) {
        this.selectTemplatesCheckFunctor = selectTemplatesFunctor;
        return this;
    }

    public InstrumentCheckTemplateTreePanelBuilder withTemplateShortcut() {
        this.withTemplateShortcut = true;
        return this;
    }

    public InstrumentCheckTemplateTreePanelBuilder withBorder(final String title) {
        this.borderTitle = title;
        return this;
    }

    public InstrumentCheckTemplateTreePanelBuilder withRootIcon() {
        this.rootIcon = "instrument.check.run";
        return this;
    }

    /**
     * Builds a panel without drag and drop or edit actions and returns only the JMoTreePanel,
     * dropping the decorator.
     */
    public JMoTreePanel getTreePanel() {
        return get(false).getTreePanel();
    }

    /**
     * Switches the leaf type and folder link to the XML template type, records the dialog owner,
     * and then builds the panel with actions enabled.
     */
    public InstrumentCheckTemplateTreePanelDecorator getEditableTreePanel(final JComponent parent) {
        this.childObjectType = InstrumentCheckTemplateXmlType.INSTANCE;
        this.childField = InstrumentCheckTemplateXmlType.FOLDER_ID;
        this.parent = parent;
        return get(true);
    }

    /**
     * The hierarchy must exist before the tree model, and the model before the JMoTreeBuilder.
     * Each renderer is keyed by object type, so the leaf renderer follows whatever childObjectType
     * holds at build time.
     */
    private InstrumentCheckTemplateTreePanelDecorator get(final boolean withActions) {
        HierarchyManager hierarchyManager = initHierarchy();
        DefaultMoTreeModel treeModel = new DefaultMoTreeModel(hierarchyManager);
        JMoTreeBuilder builder = JMoTreeBuilder
                .init(treeModel, this.moSet, this.selectionHandler, this.descriptionHandler, this.isRightReadOnly)
                .useObjectTypeRenderer(HierarchyRootType.INSTANCE, new RootRenderer(rootIcon))
                .useObjectTypeRenderer(FolderType.INSTANCE, new FolderRenderer())
                .useObjectTypeRenderer(this.childObjectType, new InstrumentCheckTemplateItemRenderer());
        // The drop action is always created, but it is registered only when withActions is true.
        // Its post-action consumer is set later in addActions, which runs in that same case.
        final CustomDropAction dropAction = new CustomDropAction(this.moSet);
        if (withActions) {
            builder.setAsDraggable(new DragAction() {
                @Override
                public void onDragGesture(final List<ManagedObject> mosToTransfer) {
                }

                @Override
                public boolean rejectDrag(final List<ManagedObject> elementsToDrag) {
                    // Refuses every drag when the user has read-only rights, whatever items are
                    // selected.
                    return isRightReadOnly;
                }
            }).setAsDroppable(dropAction);
        }
        JMoTreePanel treePanel = builder.getTreePanel();
        // Expanding level 0 opens the root so that the top-level folders are visible at once.
        treePanel.getTree().expandAtLevel(0);
        JMoPopupMenu popupMenu = new JMoPopupMenu();
        treePanel.getTree().setPopupMenu(popupMenu);
        if (withActions) {
            // The edit actions go into the popup before addDefaultTreePopupMenu is called with the
            // same menu.
            addActions(hierarchyManager, treeModel, dropAction, treePanel, popupMenu);
        }
        JMoPopupMenu.addDefaultTreePopupMenu(treePanel.getTree(), popupMenu, withActions);

        // The open-template shortcut is added in both modes. Using the current component count as
        // the index places its separator and button after everything already in the tree toolbar.
        if (this.withTemplateShortcut) {
            Action viewTemplateAction = InstrumentCheckTemplateOpenAction.create(this.selectionHandler, this.moAccess);
            treePanel.addSeparator(treePanel.getTreeToolBar().getComponentCount());
            treePanel.addAction(viewTemplateAction, "viewTemplateAction", treePanel.getTreeToolBar().getComponentCount());
            popupMenu.addSeparator();
            popupMenu.add(viewTemplateAction);
        }
        // borderTitle is a resource key, not display text; it is resolved through ATRResource, and
        // an empty or null key adds no border.
        if (StringUtils.isNotEmpty(this.borderTitle)) {
            treePanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString(this.borderTitle)));
        }
        // The decorator gets the same MoSet, hierarchy manager and panel that the post-action
        // consumer refreshes.
        return new InstrumentCheckTemplateTreePanelDecorator(this.moSet, hierarchyManager, treePanel);
    }

    private void addActions(final HierarchyManager hierarchyManager, final DefaultMoTreeModel treeModel,
                            final CustomDropAction dropAction,
                            final JMoTreePanel treePanel, final JMoPopupMenu popupMenu) {
        // One consumer is shared by the drop action and by all four edit actions, so every change
        // refreshes the tree in the same way.
        final Consumer<Key> postActionBehaviour = getPostActionBehaviour(this.moSet, hierarchyManager, treePanel);
        dropAction.setPostActionBehaviour(postActionBehaviour);

        // New folders always link through the XML template FOLDER_ID field, matching the editable
        // mode this method serves. The same 3 is also passed to FolderUtils.declareHierarchyFor in
        // declareHierarchyManagerBuilder.
        final Action addFolderAction = new AddFolderAction(3, InstrumentCheckTemplateXmlType.FOLDER_ID, postActionBehaviour, this.parent,
                this.selectionHandler, this.moAccess, this.moSet, this.isRightReadOnly);
        treePanel.addAction(addFolderAction, "addFolderButton");
        popupMenu.add(addFolderAction);

        // The items shown are XML template objects, while new IDs come from the database template
        // type. The rule-association TEMPLATE link is exposed as the field that depends on a
        // template.
        ActionObjectTypeProvider provider = new ActionObjectTypeProvider() {
            @Override
            public ObjectType getGraphicalObjectType() {
                return InstrumentCheckTemplateXmlType.INSTANCE;
            }

            @Override
            public LinkField getDependantGraphicalLinkField() {
                return InstrumentCheckTemplateRuleAssocXmlType.TEMPLATE;
            }

            @Override
            public ObjectType getDatabaseObjectType() {
                return InstrumentCheckTemplateType.INSTANCE;
            }
        };
        // Creates a template in the last selected folder; see AddTemplateAction.
        Action addTemplateAction = new AddTemplateAction(provider, postActionBehaviour, this.isRightReadOnly);

        treePanel.addAction(addTemplateAction, "addTemplateButton");
        popupMenu.add(addTemplateAction);

        Action duplicateAction = new DuplicateAction(provider, postActionBehaviour, moAccess, this.moSet, this.selectionHandler,
                this.isRightReadOnly);
        treePanel.addAction(duplicateAction, "duplicateTemplateButton");
        popupMenu.add(duplicateAction);

        // Needs the hierarchy manager and tree model to count a folder's visible children before
        // it asks for confirmation.
        Action deleteAction = new DeleteAction(postActionBehaviour, hierarchyManager, treeModel, this.isRightReadOnly);
        treePanel.addAction(deleteAction, "deleteButton");
        popupMenu.add(deleteAction);

        treePanel.addSeparator();
    }

    /**
     * The structure is declared first, then the root and its associations are written into the
     * MoSet, and only then is the manager built from that root object.
     */
    private HierarchyManager initHierarchy() {

        HierarchyManagerBuilder hierarchyManagerBuilder = HierarchyManagerBuilder.init(this.moSet);

        declareHierarchyManagerBuilder(hierarchyManagerBuilder);

        final ManagedObject rootMo = createRootAssociations(this.moSet);

        return hierarchyManagerBuilder.get(rootMo);
    }

    private void declareHierarchyManagerBuilder(final HierarchyManagerBuilder hierarchyManagerBuilder) {
        // Lets the root have folders as children; folders nested inside folders and leaves inside
        // folders are declared by FolderUtils on the next line.
        hierarchyManagerBuilder.declareHierarchyAssocType(HierarchyRootType.ID, FolderType.ID);
        FolderUtils.declareHierarchyFor(3, this.childField, hierarchyManagerBuilder);
        // A single FolderTreeSorter instance orders the root's children, the folders' children and
        // the leaves.
        HierarchyManagerBuilder.Sorter sorter = new FolderTreeSorter(this.moSet, this.descriptionHandler);
        hierarchyManagerBuilder.registerSorter(HierarchyRootType.INSTANCE, sorter);
        hierarchyManagerBuilder.registerSorter(FolderType.INSTANCE, sorter);
        hierarchyManagerBuilder.registerSorter(this.childObjectType, sorter);
        // With a functor present, folders and leaves get the same checker, presumably so that
        // templates can be ticked individually or a whole folder at once.
        if (this.selectTemplatesCheckFunctor != null) {
            hierarchyManagerBuilder.registerChecker(FolderType.INSTANCE, this.selectTemplatesCheckFunctor);
            hierarchyManagerBuilder.registerChecker(this.childObjectType, this.selectTemplatesCheckFunctor);
        }
    }

    /**
     * Rebuilding the root associations comes first, because a top-level folder may have been
     * added, moved or deleted. The tree state is captured before the reset and restored
     * afterwards, so the current view survives the rebuild.
     */
    static void refreshTree(final MoSet moSet, final HierarchyManager hierarchyManager, final JMoTreePanel treePanel) {
        createRootAssociations(moSet);
        JMoTree moTree = treePanel.getTree();
        JMoTreeState currentState = moTree.getCurrentState();
        hierarchyManager.reset();
        currentState.restore();
        moTree.revalidate();
    }

    /**
     * Selects the node for the key and then scrolls it into view.
     */
    static void selectInTree(final JMoTreePanel treePanel, final Key key) {
        treePanel.getTree().select(key);
        treePanel.getTree().ensureVisible(key);
    }

    /**
     * Resets the MoSet's root entries to one new root with id 1. It then resets all association
     * entries to those rebuilt from the current top-level folders, so repeated calls never pile up
     * stale links.
     */
    private static ManagedObject createRootAssociations(final MoSet moSet) {
        final ManagedObject rootMo = HierarchyRootType.createRoot(ATRResource.getString("checks.data.templates"), 1);
        moSet.reset(new ObjectType[] { HierarchyRootType.INSTANCE }, Collections.singletonList(rootMo));

        // Runs after the root reset and before the association reset, reading folders from the
        // same set.
        final List<ManagedObject> moToAdd = createAssoc(moSet);

        moSet.reset(new ObjectType[] { HierarchyAssocType.ASSOCIATION_TYPE }, moToAdd);

        return rootMo;
    }

    /**
     * Produces one root-to-folder association for each folder whose PARENT_ID is null, using the
     * same id 1 given to the root. For example, folder 5 with no parent and folder 7 with parent 5
     * yield only the pair (1, 5), and 7 appears under 5 through the folder hierarchy. With no
     * top-level folders the list is empty and the root has no children.
     */
    private static List<ManagedObject> createAssoc(final ReadOnlyMoSet moSet) {
        final List<ManagedObject> moToAdd = new ArrayList<>();
        final List<ManagedObject> rootChildrenfolderMo = moSet.getAll(FolderType.INSTANCE,
                new IsNullFilter(FolderType.PARENT_ID));
        for (final ManagedObject folderMo : rootChildrenfolderMo) {
            // Despite its name, this variable holds the folder's ID.
            final Integer formatId = folderMo.get(FolderType.ID);
            final ManagedObject associationMo = HierarchyAssocType.createAssociation(1, formatId);
            moToAdd.add(associationMo);
        }
        return moToAdd;
    }

    /**
     * The consumer receives the key to select afterwards, or null when nothing should be selected,
     * as after a deletion.
     */
    private static Consumer<Key> getPostActionBehaviour(final MoSet moSet,
                                                        final HierarchyManager hierarchyManager,
                                                        final JMoTreePanel treePanel) {
        return (final Key creationKey) -> {
            refreshTree(moSet, hierarchyManager, treePanel);
            if (creationKey != null) {
                selectInTree(treePanel, creationKey);
            }
        };
    }

    /**
     * Draws the root with its configured icon in bold, with white text when selected and black
     * otherwise, whatever the item's state.
     */
    private static class RootRenderer implements JMoTreeBuilder.ItemRenderer {
        private final String rootIcon;

        RootRenderer(final String rootIcon) {
            this.rootIcon = rootIcon;
        }

        @Override
        public ImageIcon getIcon(final ManagedObject item, final boolean selected, final boolean expanded, final boolean leaf) {
            return IconsResource.getImageIcon(this.rootIcon);
        }

        @Override
        public Font getFont(final Font defaultFont, final ManagedObject item, final boolean selected, final boolean expanded,
                            final boolean leaf) {
            return defaultFont.deriveFont(Font.BOLD);
        }

        @Override
        public Color getTextColor(final ManagedObject item, final boolean selected, final boolean expanded, final boolean leaf) {
            if (selected) {
                return Color.WHITE;
            }
            return Color.BLACK;
        }
    }

    /**
     * Creates an empty XML template and places it in the folder that was selected last.
     */
    private class AddTemplateAction extends DefaultAction {

        private final ActionObjectTypeProvider provider;
        private final Consumer<Key> postActionBehaviour;

        AddTemplateAction(final ActionObjectTypeProvider provider, final Consumer<Key> postActionBehaviour,
                          final boolean isRightReadOnly) {
            // Constructed with FolderType as its only object type, unlike DeleteAction, which also
            // lists the XML template type.
            super("button.New", "button-new", isRightReadOnly, InstrumentCheckTemplateTreePanelBuilder.this.selectionHandler,
                    new ObjectType[] { FolderType.INSTANCE});
            this.provider = provider;
            this.postActionBehaviour = postActionBehaviour;
        }

        @Override
        public void actionPerformed() {
            // The key uses the graphical XML type, but the ID is taken from the database type's
            // sequence, so the new object gets a number that the database template type has not
            // handed out yet.
            final Key key = KeyBuilder.createSingle(this.provider.getGraphicalObjectType(),
                    InstrumentCheckTemplateTreePanelBuilder.this.moAccess.getNextId(this.provider.getDatabaseObjectType()));
            InstrumentCheckTemplateTreePanelBuilder.this.moSet.create(key);
            // Links the new template to the ID of the last selected folder, then refreshes and
            // selects the new key so the user lands on it.
            InstrumentCheckTemplateTreePanelBuilder.this.moSet.update(key, InstrumentCheckTemplateXmlType.FOLDER_ID, InstrumentCheckTemplateTreePanelBuilder.this.selectionHandler
                    .getLastSelectedMo(FolderType.INSTANCE).get(FolderType.ID));
            this.postActionBehaviour.accept(key);
        }
    }

    /**
     * Deletes either the selected folder with everything below it or a single template, only from
     * the in-memory MoSet.
     */
    private class DeleteAction extends DefaultAction {

        private final Consumer<Key> postActionBehaviour;
        private final HierarchyManager hierarchyManager;
        private final DefaultMoTreeModel treeModel;

        DeleteAction(final Consumer<Key> postActionBehaviour, final HierarchyManager hierarchyManager,
                     final DefaultMoTreeModel treeModel, final boolean isRightReadOnly) {
            super("button.delete", "button-delete", isRightReadOnly, InstrumentCheckTemplateTreePanelBuilder.this.selectionHandler,
                    new ObjectType[] { FolderType.INSTANCE, InstrumentCheckTemplateXmlType.INSTANCE });
            this.postActionBehaviour = postActionBehaviour;
            this.hierarchyManager = hierarchyManager;
            this.treeModel = treeModel;
        }

        @Override
        public void actionPerformed() {
            // When a folder is selected, the folder wins over any template; only when no folder is
            // selected is the last selected template deleted.
            final ManagedObject selectedItem = InstrumentCheckTemplateTreePanelBuilder.this.selectionHandler
                    .getLastSelectedMo(FolderType.INSTANCE);
            if (selectedItem != null) {
                deleteFolder(selectedItem);
            } else {
                deleteTemplate(InstrumentCheckTemplateTreePanelBuilder.this.selectionHandler.getLastSelectedMo(InstrumentCheckTemplateXmlType.INSTANCE));
            }
        }

        /**
         * First runs a deletion check on the database template key built from the XML object's ID.
         * Only when the check passes and the user confirms by name is the object removed, and the
         * tree refreshed with no selection.
         */
        private void deleteTemplate(final ManagedObject templateMo) {
            CheckDeletionOperationContext operationContext = CheckDeletionOperationContext
                    .init(InstrumentCheckTemplateType.INSTANCE, InstrumentCheckTemplateTreePanelBuilder.this.descriptionHandler,
                            BrabetorTypesRepository.get(),
                            new MoOperationErrorCallbackDialog(InstrumentCheckTemplateTreePanelBuilder.this.parent))
                    .addKey(KeyBuilder.createSingle(InstrumentCheckTemplateType.INSTANCE,
                            templateMo.get(InstrumentCheckTemplateXmlType.ID)))
                    .showMessage(new ShowMessagesDialog(InstrumentCheckTemplateTreePanelBuilder.this.parent));
            InstrumentCheckTemplateTreePanelBuilder.this.moAccess.runOperation(operationContext);
            if (operationContext.getResultStatus()
                    && RemoveConfirmationDialog.requestConfirmation(InstrumentCheckTemplateTreePanelBuilder.this.parent,
                        templateMo.get(InstrumentCheckTemplateXmlType.NAME))) {
                InstrumentCheckTemplateTreePanelBuilder.this.moSet.delete(templateMo.getKey());
                this.postActionBehaviour.accept(null);
            }
        }

        /**
         * An empty folder needs only a plain confirmation. Otherwise every template below it, at
         * any depth, is checked for deletion before a special non-empty message is shown. If the
         * check fails, sure stays false and nothing is deleted.
         */
        private void deleteFolder(final ManagedObject folderMo) {
            // Counts the node's children in the tree, both subfolders and templates. A folder
            // holding only an empty subfolder has a count of 1, so the check runs with no template
            // keys.
            final int childCount = this.treeModel.getChildCount(this.hierarchyManager.findNode(folderMo.getKey()));
            final String folderName = folderMo.get(FolderType.NAME);
            boolean sure = false;
            if (childCount == 0) {
                sure = RemoveConfirmationDialog.requestConfirmation(InstrumentCheckTemplateTreePanelBuilder.this.parent, folderName);
            } else {
                final List<ManagedObject> templateMos = getTemplateMosInFolder(folderMo);
                CheckDeletionOperationContext operationContext = CheckDeletionOperationContext
                        .init(InstrumentCheckTemplateType.INSTANCE, InstrumentCheckTemplateTreePanelBuilder.this.descriptionHandler,
                                BrabetorTypesRepository.get(),
                                new MoOperationErrorCallbackDialog(InstrumentCheckTemplateTreePanelBuilder.this.parent))
                        .showMessage(new ShowMessagesDialog(InstrumentCheckTemplateTreePanelBuilder.this.parent));
                // Each XML template ID becomes a database template key, so the check covers the
                // stored templates.
                templateMos.forEach(managedObject -> operationContext.addKey(KeyBuilder.createSingle(InstrumentCheckTemplateType.INSTANCE,
                        managedObject.get(InstrumentCheckTemplateXmlType.ID))));
                InstrumentCheckTemplateTreePanelBuilder.this.moAccess.runOperation(operationContext);
                if (operationContext.getResultStatus()) {
                    final String message = ATRResource.getMessage("msg.deletion.confirmation.folder.notEmpty", folderName);
                    sure = RemoveConfirmationDialog.requestConfirmationWithSpecificMessage(InstrumentCheckTemplateTreePanelBuilder.this.parent,
                            message);
                }
            }
            if (sure) {
                deleteRecursively(folderMo);
                this.postActionBehaviour.accept(null);
            }
        }

        /**
         * Depth-first: subfolder templates are added before the folder's own. Templates are looked
         * up by the XML template type and FOLDER_ID.
         */
        private List<ManagedObject> getTemplateMosInFolder(final ManagedObject folderMo) {
            // For example, folder 5 containing subfolder 7 with template A, and template B
            // directly inside 5, returns [A, B].
            final List<ManagedObject> templateMos = new ArrayList<>();
            final MoList subFolderMos = InstrumentCheckTemplateTreePanelBuilder.this.moSet.find(FolderType.INSTANCE, FolderType.PARENT_ID,
                    folderMo.get(FolderType.ID));
            for (ManagedObject subFolderMo : subFolderMos) {
                templateMos.addAll(getTemplateMosInFolder(subFolderMo));
            }
            templateMos.addAll(
                    InstrumentCheckTemplateTreePanelBuilder.this.moSet.find(InstrumentCheckTemplateXmlType.INSTANCE, InstrumentCheckTemplateXmlType.FOLDER_ID,
                            folderMo.get(FolderType.ID)));
            return templateMos;
        }

        /**
         * Deletes in post-order: the subfolders first, then this folder's templates, and the
         * folder itself last, so no child outlives its parent in the set.
         */
        private void deleteRecursively(final ManagedObject folderMo) {
            final MoList subFolderMos = InstrumentCheckTemplateTreePanelBuilder.this.moSet.find(FolderType.INSTANCE, FolderType.PARENT_ID,
                    folderMo.get(FolderType.ID));
            for (ManagedObject subFolderMo : subFolderMos) {
                deleteRecursively(subFolderMo);
            }
            final MoList templateMos = InstrumentCheckTemplateTreePanelBuilder.this.moSet.find(InstrumentCheckTemplateXmlType.INSTANCE,
                    InstrumentCheckTemplateXmlType.FOLDER_ID, folderMo.get(FolderType.ID));
            for (ManagedObject templateMo : templateMos) {
                InstrumentCheckTemplateTreePanelBuilder.this.moSet.delete(templateMo.getKey());
            }
            InstrumentCheckTemplateTreePanelBuilder.this.moSet.delete(folderMo.getKey());
        }

    }

    /**
     * Moves folders and templates by rewriting their parent or folder link in the MoSet and then
     * refreshing the tree.
     */
    private static class CustomDropAction implements DropAction {

        private final MoSet moSet;
        private Consumer<Key> postActionBehaviour;

        private CustomDropAction(final MoSet moSet) {
            this.moSet = moSet;
        }

        @Override
        public void onDrop(final List<ManagedObject> mosToTransfer, final ManagedObject moNullableOnFocus,
                final boolean isSameComponent) {
            // A drop with no focused node does nothing and causes no refresh.
            if (moNullableOnFocus == null) {
                return;
            }
            // The type of the first dragged element decides which case handles the whole batch.
            final ObjectType objectTypeToTransfert = mosToTransfer.get(0).getObjectType();
            final ObjectType targetObjectType = moNullableOnFocus.getObjectType();
            // A folder dropped on the root becomes a top-level folder; createRootAssociations
            // links it to the root at refresh.
            if (FolderType.INSTANCE.equals(objectTypeToTransfert) && HierarchyRootType.INSTANCE.equals(targetObjectType)) {
          /*
            * Moving a folder inside the hierarchy root is equivalent to removing its parent_id
            * (folder becomes a main folder)
            */
                for (ManagedObject managedObject : mosToTransfer) {
                    this.moSet.update(managedObject.getKey(), FolderType.PARENT_ID, null);
                }
            } else if (FolderType.INSTANCE.equals(objectTypeToTransfert) && FolderType.INSTANCE.equals(targetObjectType)) {
                /*
                 * Moving a folder inside another folder
                 */
                for (ManagedObject managedObject : mosToTransfer) {
                    // Skips any folder that would end up inside itself. Dragging 5 onto its child
                    // 7 walks 7, then 5, finds the match and leaves 5 where it is; dropping a
                    // folder on itself is skipped in the same way.
                    if (!isSameOrBelow(moNullableOnFocus, managedObject)) {
                        this.moSet.update(managedObject.getKey(), FolderType.PARENT_ID, moNullableOnFocus.get(FolderType.ID));
                    }
                }
            } else if (InstrumentCheckTemplateXmlType.INSTANCE.equals(objectTypeToTransfert) && FolderType.INSTANCE.equals(targetObjectType)) {
          /*
            * Moving an element of the list into a folder
            */
                for (ManagedObject managedObject : mosToTransfer) {
                    this.moSet.update(managedObject.getKey(), InstrumentCheckTemplateXmlType.FOLDER_ID, moNullableOnFocus.get(FolderType.ID));
                }
            }
            // The refresh runs even when no case matched, and it selects the drop target instead
            // of the moved items.
            this.postActionBehaviour.accept(moNullableOnFocus.getKey());
        }

        @Override
        public boolean rejectDrop(final List<ManagedObject> mosToTransfer, final ManagedObject moNullableOnFocus) {
            if (moNullableOnFocus != null && !mosToTransfer.isEmpty()) {
                final ManagedObject moToTransfert = mosToTransfer.get(0);
                final ObjectType objectTypeToTransfert = moToTransfert.getObjectType();
                final ObjectType targetObjectType = moNullableOnFocus.getObjectType();
                if (FolderType.INSTANCE.equals(objectTypeToTransfert) && HierarchyRootType.INSTANCE.equals(targetObjectType)) {
                    return false;
                } else if (FolderType.INSTANCE.equals(objectTypeToTransfert) && FolderType.INSTANCE.equals(targetObjectType)) {
                    return false;
                } else if (InstrumentCheckTemplateXmlType.INSTANCE.equals(objectTypeToTransfert)
                        && FolderType.INSTANCE.equals(targetObjectType)) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Walks up the PARENT_ID chain from folderMo and returns true if ancestorMo's ID appears
         * along the way, folderMo itself included. The walk stops at a null parent or at a folder
         * the set cannot find.
         */
        private boolean isSameOrBelow(final ManagedObject folderMo, final ManagedObject ancestorMo) {
            final Integer ancestorId = ancestorMo.get(FolderType.ID);
            Integer currentId = folderMo.get(FolderType.ID);
            while (currentId != null) {
                if (currentId.equals(ancestorId)) {
                    return true;
                }
                final ManagedObject currentMo = this.moSet.findMo(KeyBuilder.createSingle(FolderType.INSTANCE, currentId));
                currentId = currentMo == null ? null : currentMo.get(FolderType.PARENT_ID);
            }
            return false;
        }

        /**
         * Called by addActions before the panel is shown, since onDrop uses this consumer without
         * checking it.
         */
        void setPostActionBehaviour(final Consumer<Key> postActionBehaviour) {
            this.postActionBehaviour = postActionBehaviour;
        }

    }

}
