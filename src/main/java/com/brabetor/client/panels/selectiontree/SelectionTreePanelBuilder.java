/*
 * Builds a multi-selection tree panel that shows folders and the leaf objects of one object type.
 * It wires in drag-and-drop moves and toolbar and popup actions: add folder, add leaf, an optional
 * duplicate, delete and an optional extra action. The with-setters only store settings that get()
 * reads, so they must be called before get(). get() also creates the folder hierarchy manager that
 * the builder's refreshTree uses. Each add, duplicate, delete or drop ends by rebuilding root
 * associations, reloading the hierarchy and selecting the affected key. The returned decorator
 * exposes the panel and helpers for selection, refresh and folder-name editing.
 */
package com.brabetor.client.panels.selectiontree;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.utils.folder.FolderUtils;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyRootType;
import com.brabetor.core.mo.utils.nextid.NextIdProvider;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.dnd.DragAction;
import com.brabetor.gui.mo.dnd.DropAction;
import com.brabetor.gui.mo.field.JMoTextField;
import com.brabetor.gui.mo.jtree.DefaultMoTreeModel;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.jtree.JMoTree;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.gui.mo.jtree.JMoTreePanel;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.model.NotNullMoSingleSelectionListener;
import com.brabetor.gui.mo.panel.utils.AddActionBuilder;
import com.brabetor.gui.mo.panel.utils.AddPanelParameters;
import com.brabetor.gui.mo.panel.utils.DuplicateActionBuilder;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.mo.utils.MoGuiUtils;
import com.brabetor.metamodel.misc.FolderType;
import com.brabetor.metamodel.typology.internaltypology.TFolderTypeType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.jetbrains.annotations.PropertyKey;

public class SelectionTreePanelBuilder {

  private final MoPanelContext panelContext;
  private final IntegerField idField;
  private final LinkField folderIdField;
  private final ObjectType objectType;
  /**
   * Passed both to FolderHierarchyManager.init and to the add-folder action.
   */
  private final int folderTypeId;

  /**
   * The add-leaf hook always calls this after it has set the new leaf's folder link, so the NULL
   * default just keeps that call harmless.
   */
  private AddActionBuilder.AfterCreationFunctor addAfterCreationFunctor = AddActionBuilder.AfterCreationFunctor.NULL;
  private List<Field> additionalInputFields = Collections.emptyList();
  /**
   * The NULL default also acts as a switch: addActions only creates the duplicate action when a
   * different functor has been set.
   */
  private DuplicateActionBuilder.AfterDuplicateFunctor afterDuplicateFunctor = DuplicateActionBuilder.AfterDuplicateFunctor.NULL;
  /**
   * Assigned only in get(); refreshTree dereferences it, so refreshes through the builder only
   * work once get() has run.
   */
  private FolderHierarchyManager folderHierarchyManager;
  private JMoTreeBuilder.ItemRenderer leafItemRenderer;
  private String customTitleKey;
  private String customDuplicateTitleKey;
  /**
   * Unless withObjectTypesForStringifierInAddLeafPanel replaces it, this ten-slot array of nulls
   * is what the add-leaf builder receives.
   */
  private ObjectType[] objectTypesForStringifierInLeafPanel = new ObjectType[10];
  private AddPanelParameters.FieldsChecker fieldsChecker;
  /**
   * The default accepts every folder creation by returning true.
   */
  private Function<CustomAbstractAction, Boolean> addFolderCreationFunctor = customAbstractAction -> true;
  private boolean hiddenCodeField = false;
  private NextIdProvider nextIdProvider;
  private Action additionalAction;
  private DeleteSelectionTreeAction.DeleteOption deleteOption = DeleteSelectionTreeAction.DEFAULT_DELETE_OPTION;

  /**
   * The leaf object type is taken from idField, so every leaf must belong to the type that owns
   * the id field. The default leaf renderer can later be swapped with withCustomLeafRenderer.
   */
  public SelectionTreePanelBuilder(MoPanelContext panelContext, IntegerField idField, LinkField folderId,
      int folderTypeId) {
    this.panelContext = panelContext;
    this.idField = idField;
    this.folderIdField = folderId;
    this.objectType = idField.getObjectType();
    this.folderTypeId = folderTypeId;
    ImageIcon leafIcon = IconsResource.getImageIcon("selectiontreepanelbuilder.leaficon");
    this.leafItemRenderer = new LeafItemRenderer(leafIcon);
  }

  /**
   * Order matters here. The hierarchy manager must exist before the tree is built. The drop
   * action's model can only be set once the tree panel exists. Actions are added after the popup
   * menu is attached to the tree.
   */
  public SelectionTreePanelDecorator get() {
    folderHierarchyManager = FolderHierarchyManager.init(panelContext, folderIdField, objectType, folderTypeId);
    HierarchyManager hierarchyManager = folderHierarchyManager.get();
    ImageIcon openFolder = IconsResource.getImageIcon("folder");
    ImageIcon closedFolder = IconsResource.getImageIcon("folder_closed");
    JMoTreeBuilder builder = JMoTreeBuilder.init(hierarchyManager, panelContext)
        .useObjectTypeRenderer(HierarchyRootType.INSTANCE, new FolderRenderer(true, openFolder, closedFolder))
        .useObjectTypeRenderer(FolderType.INSTANCE, new FolderRenderer(true, openFolder, closedFolder))
        .useObjectTypeRenderer(objectType, leafItemRenderer)
        .useObjectTypeToolTipStringifier(objectType, TypeStringifiers.getTooltipStringifier(objectType))
        .setAsMultipleSelection();
    // Created before the tree so it can be registered as the drop handler. Its model and
    // post-action consumer are filled in later, and both must be set before any drop is checked or
    // performed.
    CustomDropAction dropAction = new CustomDropAction();
    builder.setAsDraggable(new DragAction() {
      @Override
      public void onDragGesture(List<ManagedObject> mosToTransfer) {
      }

      @Override
      public boolean rejectDrag(List<ManagedObject> mosToTransfer) {
        // Initial folders and the hierarchy root cannot be dragged
        for (ManagedObject mo : mosToTransfer) {
          if (FolderType.INSTANCE.getInitialMos().contains(mo) || HierarchyRootType.INSTANCE.equals(mo.getObjectType())) {
            return true;
          }
        }
        // When no dragged item is an initial folder or the root, the drag is refused only if the
        // panel is read-only.
        return panelContext.isReadOnly();
      }
    }).setAsDroppable(dropAction);
    JMoTreePanel treePanel = builder.getTreePanel();
    dropAction.setModel(treePanel.getTree().getModel());
    treePanel.setName(MoGuiUtils.getFieldFullName(objectType));
    treePanel.getTree().expandAtLevel(0);
    // Only a change to the leaf type's naming field triggers a repaint; other field updates are
    // ignored. invokeLater runs the repaint on the Swing event thread.
    panelContext.getMoSet().addUpdateChangeListener(objectType, (mo, field, value) -> {
      if (field.equals(objectType.getNamingField())) {
        SwingUtilities.invokeLater(treePanel.getTree()::updateUI);
      }
    });
    // The filter text is matched against the leaves' naming field and the folder name.
    treePanel.addFilterTextWithFields(
        TypeStringifiers.getNamingField(objectType),
        FolderType.NAME);
    JMoPopupMenu popupMenu = new JMoPopupMenu();
    treePanel.getTree().setPopupMenu(popupMenu);
    treePanel.getTree().setName("selectionTree");
    addActions(dropAction, treePanel, popupMenu);
    JMoPopupMenu.addDefaultTreePopupMenu(treePanel.getTree(), popupMenu, true);
    SelectionTreePanelDecorator selectionTreePanelDecorator = new SelectionTreePanelDecorator(treePanel, objectType, panelContext);
    // Selecting a folder-type typology object rebuilds the root associations before the tree is
    // reloaded, so the reload reads the new roots.
    panelContext.getSelectionHandler().addListener(TFolderTypeType.INSTANCE, (NotNullMoSingleSelectionListener) mo -> {
      folderHierarchyManager.createRootAssociations();
      selectionTreePanelDecorator.refreshTree();
    });
    return selectionTreePanelDecorator;
  }

  /**
   * The functor runs after the folder link is written, and before the tree is refreshed and the
   * new leaf is selected.
   */
  public SelectionTreePanelBuilder withAddAfterCreationFunctor(
      AddActionBuilder.AfterCreationFunctor addAfterCreationFunctor) {
    this.addAfterCreationFunctor = addAfterCreationFunctor;
    return this;
  }

  public SelectionTreePanelBuilder withDeleteOption(DeleteSelectionTreeAction.DeleteOption deleteOption) {
    this.deleteOption = deleteOption;
    return this;
  }

  public SelectionTreePanelBuilder withAfterDuplicateFunctor(
      DuplicateActionBuilder.AfterDuplicateFunctor afterDuplicateFunctor) {
    this.afterDuplicateFunctor = afterDuplicateFunctor;
    return this;
  }

  public SelectionTreePanelBuilder withCustomLeafRenderer(JMoTreeBuilder.ItemRenderer customLeafRendererItemRender) {
    this.leafItemRenderer = customLeafRendererItemRender;
    return this;
  }

  /**
   * A null or empty list is ignored and the previous list is kept (an empty list by default).
   */
  public SelectionTreePanelBuilder withAdditionalInputFields(List<Field> additionalInputFields) {
    if (additionalInputFields != null && !additionalInputFields.isEmpty()) {
      this.additionalInputFields = additionalInputFields;
    }
    return this;
  }

  public SelectionTreePanelBuilder withCustomAddLeafActionTitlePopup(@PropertyKey(resourceBundle = "com.brabetor.resources.properties.ATTRIB_TEXT") String customTitleKey) {
    this.customTitleKey = customTitleKey;
    return this;
  }

  public SelectionTreePanelBuilder withCustomDuplicateLeafTitle(@PropertyKey(resourceBundle = "com.brabetor.resources.properties.ATTRIB_TEXT") String customDuplicateTitleKey) {
    this.customDuplicateTitleKey = customDuplicateTitleKey;
    return this;
  }

  /**
   * The varargs array replaces the default array as a whole.
   */
  public SelectionTreePanelBuilder withObjectTypesForStringifierInAddLeafPanel(ObjectType... objectTypesForStringifierInLeafPanel) {
    this.objectTypesForStringifierInLeafPanel = objectTypesForStringifierInLeafPanel;
    return this;
  }

  public SelectionTreePanelBuilder withChecksOnAddLeafAction(AddPanelParameters.FieldsChecker fieldsChecker) {
    this.fieldsChecker = fieldsChecker;
    return this;
  }

  public SelectionTreePanelBuilder withAddFolderCreationFunctor(Function<CustomAbstractAction, Boolean> addFolderCreationFunctor) {
    this.addFolderCreationFunctor = addFolderCreationFunctor;
    return this;
  }

  /**
   * One-way switch: nothing here turns the code field back on.
   */
  public SelectionTreePanelBuilder withHiddenCodeField() {
    this.hiddenCodeField = true;
    return this;
  }

  public SelectionTreePanelBuilder withNextIdProvider(NextIdProvider nextIdProvider) {
    this.nextIdProvider = nextIdProvider;
    return this;
  }


  public SelectionTreePanelBuilder withAdditionalAction(Action additionalAction) {
    this.additionalAction = additionalAction;
    return this;
  }

  /**
   * A single refresh-and-select consumer is shared by the drop action, the add-folder action and
   * the delete action, so they all end in the same tree state.
   */
  private void addActions(CustomDropAction dropAction, JMoTreePanel treePanel, JMoPopupMenu popupMenu) {
    final Consumer<Key> postActionRefreshTreeBehaviour = getPostActionRefreshTreeBehaviour(treePanel);
    dropAction.setPostActionBehaviour(postActionRefreshTreeBehaviour);
    Action addFolderAction = new AddSelectionTreeFolderAction(folderTypeId, folderIdField, postActionRefreshTreeBehaviour, treePanel, panelContext, addFolderCreationFunctor);
    addFolderAction.putValue(Action.SMALL_ICON, FolderUtils.NEW_FOLDER_ICON);
    treePanel.addAction(addFolderAction, "addFolderButton");
    popupMenu.add(addFolderAction);
    // The add-leaf action is enabled only when a folder or a leaf is selected. A selected
    // hierarchy root blocks it, and it accepts a single selection only.
    Action addLeafAction = AddActionBuilder.init(objectType, panelContext, treePanel)
        .withTitle(customTitleKey)
        .withDisableListeners()
        .checkNoSelectionObjectTypes(HierarchyRootType.INSTANCE)
        .enablementOnlyOnObjectType(FolderType.INSTANCE, objectType)
        .withSelectionHandler(panelContext.getSelectionHandler())
        .addObjectTypesForStringifier(objectTypesForStringifierInLeafPanel)
        .withAfterCreationFunctor((selectionHandler, moSet, key) -> {
          // The new leaf's folder comes from the last selected folder, or else from the last
          // selected leaf. Example: with only a leaf in folder 7 selected, the new leaf is placed
          // in folder 7.
          ManagedObject folder = selectionHandler.getLastSelectedMo(FolderType.INSTANCE);
          Integer folderId;
          if (folder != null) {
            folderId = folder.get(FolderType.ID);
          } else {
            ManagedObject leafMo = selectionHandler.getLastSelectedMo(objectType);
            folderId = leafMo.get(folderIdField);
          }
          // Written before the user functor runs, so the functor already sees the folder link.
          moSet.update(key, folderIdField, folderId);

          addAfterCreationFunctor.process(selectionHandler, moSet, key);
          // The tree is refreshed before selecting, so the new key's node exists when select and
          // ensureVisible look it up.
          refreshTree(treePanel);
          selectInTree(treePanel, key);
        }).withMoChecks(fieldsChecker)
        .withMultipleSelectionDisabled()
        .withAdditionalInputFields(additionalInputFields)
        .withHiddenCodeField(hiddenCodeField)
        .withNextIdProvider(nextIdProvider)
        .get();
    treePanel.addAction(addLeafAction, "addLeafButton");
    popupMenu.add(addLeafAction);
    if (!this.afterDuplicateFunctor.equals(DuplicateActionBuilder.AfterDuplicateFunctor.NULL)) {
      Action duplicateAction = DuplicateActionBuilder.init(objectType, panelContext, treePanel)
          .withTitle(customDuplicateTitleKey)
          .withIcon(IconsResource.getImageIcon("copy.icon"))
          .withDisableListeners()
          .checkNoSelectionObjectTypes(HierarchyRootType.INSTANCE, FolderType.INSTANCE)
          .withAfterCreationFunctor((selectionHandler, moSet, key) -> {
            afterDuplicateFunctor.process(selectionHandler, moSet, key);
            refreshTree(treePanel);
            selectInTree(treePanel, key);
          }).get();
      treePanel.addAction(duplicateAction, "duplicateLeafButton");
      popupMenu.add(duplicateAction);
    }
    Action deleteAction = new DeleteSelectionTreeAction(folderIdField, idField, panelContext, postActionRefreshTreeBehaviour, treePanel, deleteOption);
    treePanel.addAction(deleteAction, "deleteButton");
    popupMenu.add(deleteAction);
    if (additionalAction != null) {
      // The extra action's NAME value also serves as its button identifier.
      treePanel.addAction(additionalAction, (String) additionalAction.getValue(Action.NAME));
      popupMenu.add(additionalAction);
    }
    treePanel.addSeparator();
  }

  /**
   * Root associations are rebuilt before the hierarchy is reloaded, so the reload reflects newly
   * added or moved folders. This also differs from the decorator's refreshTree, which only
   * reloads.
   */
  private void refreshTree(JMoTreePanel treePanel) {
    folderHierarchyManager.createRootAssociations();
    JMoTree moTree = treePanel.getTree();
    moTree.refreshHierarchy();
  }

  /**
   * Selects the key first, then scrolls so its node is visible.
   */
  private static void selectInTree(JMoTreePanel treePanel, Key key) {
    treePanel.getTree().select(key);
    treePanel.getTree().ensureVisible(key);
  }

  /**
   * A null key only refreshes the tree; otherwise the given key is selected afterwards.
   */
  private Consumer<Key> getPostActionRefreshTreeBehaviour(JMoTreePanel treePanel) {
    return key -> {
      refreshTree(treePanel);
      if (key != null) {
        selectInTree(treePanel, key);
      }
    };
  }

  /**
   * Uses the outer builder's leaf type, folder link field and panel context. Both setters must be
   * called before the first drop.
   */
  private class CustomDropAction implements DropAction {

    private Consumer<Key> postActionBehaviour;
    private DefaultMoTreeModel model;

    @Override
    public void onDrop(List<ManagedObject> mosToTransfer, ManagedObject moNullableOnFocus, boolean isSameComponent) {
      // Dropping onto empty space changes nothing and skips the refresh.
      if (moNullableOnFocus == null) {
        return;
      }
      ObjectType targetObjectType = moNullableOnFocus.getObjectType();
      boolean focusOnFolder = FolderType.INSTANCE.equals(targetObjectType);
      boolean focusOnRoot = HierarchyRootType.INSTANCE.equals(targetObjectType);
      boolean focusOnLeaf = objectType.equals(targetObjectType);
      // The moved item's type and the target's type decide which link changes. Root target: parent
      // set to null. Folder onto folder: the target becomes its parent. Leaf onto folder: the
      // leaf's folder link gets the folder id. Leaf onto leaf: the leaf joins the target leaf's
      // folder. Folder onto leaf: the folder moves under the leaf's folder. Example: a leaf
      // dropped on a leaf in folder 4 ends up in folder 4. Any other pairing is left unchanged.
      for (ManagedObject mo : mosToTransfer) {
        ObjectType objectTypeToTransfert = mo.getObjectType();
        boolean moveFolder = FolderType.INSTANCE.equals(objectTypeToTransfert);
        boolean moveLeaf = objectType.equals(objectTypeToTransfert);
        if (focusOnRoot) {
          panelContext.getMoSet().update(mo.getKey(), FolderType.PARENT_ID, null);
        } else if (moveFolder && focusOnFolder) {
          panelContext.getMoSet().update(mo.getKey(), FolderType.PARENT_ID, moNullableOnFocus.get(FolderType.ID));
        } else if (moveLeaf && focusOnFolder) {
          panelContext.getMoSet().update(mo.getKey(), folderIdField, moNullableOnFocus.get(FolderType.ID));
        } else if (moveLeaf && focusOnLeaf) {
          panelContext.getMoSet().update(mo.getKey(), folderIdField, moNullableOnFocus.get(folderIdField));
        } else if (moveFolder && focusOnLeaf) {
          panelContext.getMoSet().update(mo.getKey(), FolderType.PARENT_ID, moNullableOnFocus.get(folderIdField));
        }
      }
      // The refresh selects the drop target, not the moved items.
      postActionBehaviour.accept(moNullableOnFocus.getKey());
    }

    /**
     * A drop is refused when there is no target or nothing to move. The root accepts folders only.
     * A folder is refused when the target is that folder or lies inside it, since
     * TreePath.isDescendant also returns true for the same path. Example: dropping folder A onto
     * A/B is refused.
     */
    @Override
    public boolean rejectDrop(List<ManagedObject> mosToTransfer, ManagedObject moNullableOnFocus) {
      if (moNullableOnFocus == null || mosToTransfer.isEmpty()) {
        return true;
      }
      ObjectType targetObjectType = moNullableOnFocus.getObjectType();
      if (HierarchyRootType.INSTANCE.equals(targetObjectType)) {
        for (ManagedObject mo : mosToTransfer) {
          ObjectType objectTypeToTransfert = mo.getObjectType();
          boolean moveFolder = FolderType.INSTANCE.equals(objectTypeToTransfert);
          if (!moveFolder) {
            return true;
          }
        }
      }

      // Relies on setModel having been called; the target path is looked up once and compared with
      // each moved item's path.
      TreePath targetSwingPath = model.getSwingPath(moNullableOnFocus.getKey());
      for (ManagedObject mo : mosToTransfer) {
        ObjectType objectTypeToTransfert = mo.getObjectType();
        boolean moveFolder = FolderType.INSTANCE.equals(objectTypeToTransfert);
        TreePath swingPathToMove = model.getSwingPath(mo.getKey());
        if (moveFolder && swingPathToMove.isDescendant(targetSwingPath)) {
          return true;
        }
      }
      return false;
    }

    void setPostActionBehaviour(Consumer<Key> postActionBehaviour) {
      this.postActionBehaviour = postActionBehaviour;
    }

    void setModel(DefaultMoTreeModel model) {
      this.model = model;
    }

  }

  /**
   * Handed back by get(), so callers reach the panel and its helpers without the builder.
   */
  public static class SelectionTreePanelDecorator {

    private final JMoTreePanel treePanel;
    private final ObjectType objectType;
    private final MoPanelContext panelContext;

    SelectionTreePanelDecorator(JMoTreePanel treePanel, ObjectType objectType, MoPanelContext panelContext) {
      this.treePanel = treePanel;
      this.objectType = objectType;
      this.panelContext = panelContext;
    }

    public JMoTreePanel getTreePanel() {
      return treePanel;
    }

    /**
     * Builds a single-field key of the leaf type from the id, then selects and reveals it as the
     * builder does.
     */
    public void selectInTree(Integer leafId) {
      Key single = KeyBuilder.createSingle(objectType, leafId);
      SelectionTreePanelBuilder.selectInTree(treePanel, single);
    }

    /**
     * Only reloads the hierarchy and does not rebuild root associations; get()'s typology listener
     * rebuilds them before calling this.
     */
    public void refreshTree() {
      JMoTree tree = treePanel.getTree();
      tree.refreshHierarchy();
    }

    /**
     * Builds a titled panel holding the folder-name editor. On each folder selection, the given
     * edition panel is cleared and made visible. A non-null folder puts the name panel at its
     * NORTH position; a null selection leaves it empty.
     */
    public void createFolderEditionPanelOnFolderSelection(JMoEditorFactory editorFactory, JComponent editionPanel) {
      JMoTextField folderName = (JMoTextField) editorFactory.getEditor(FolderType.NAME);
      JPanel panel = GUIGridPanelBuilder.init()
          .add(panelContext.getDescriptionHandler().getName(FolderType.NAME), folderName)
          .getFilledPanel(ATRResource.getString("deFormat.folder.definition"));
      // Fixes the name editor at 350 by 20 pixels.
      JComponentUtils.resizeComponent(folderName, new Dimension(350, 20));
      panel.setName("folderEditionPanel");
      JPanel folderEditionPanel = GUIGridPanelBuilder.init().getPanel();
      // Anchored top-left, filling both directions with weight 1 and 5-pixel insets on every side.
      folderEditionPanel.add(panel, new GridBagConstraints(0, 0, 200, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

      panelContext.getSelectionHandler().addListener(FolderType.INSTANCE, (MoSingleSelectionListener) folderMo -> {
        editionPanel.setVisible(true);
        editionPanel.removeAll();
        if (folderMo != null) {
          editionPanel.add(folderEditionPanel, BorderLayout.NORTH);
        }
        editionPanel.revalidate();
        editionPanel.repaint();
      });
      // Any update to a non-null folder, such as a rename, reloads the tree so the change shows at
      // once.
      panelContext.getMoSet().addUpdateChangeListener(FolderType.INSTANCE, (mo, field, value) -> {
        if (mo != null) {
          refreshTree();
        }
      });
    }
  }
}
