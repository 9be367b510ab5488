/*
 * Builds a Swing tree panel that shows workflow processes under a synthetic root, grouped first by
 * template type and then by process template. It also offers an action that opens the selected
 * template or process in its main frame. The static create method makes a one-shot builder, and
 * getProcessTreePanel resets the root and association objects of the shared MoSet before declaring
 * hierarchy levels, sorters and renderers over it. The inner action listens on the caller's
 * selection handler, so one handler drives both the tree selection and the action's state.
 */
package com.brabetor.client.workflow.panels;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.ProcessMainFrameType;
import com.brabetor.client.workflow.ProcessRenderer;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.hierarchy.DefaultSorter;
import com.brabetor.core.mo.hierarchy.HierarchyAssocType;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.hierarchy.HierarchyRootType;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.jtree.DefaultMoTreeModel;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.gui.mo.jtree.JMoTreePanel;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;
import com.brabetor.metamodel.workflow.WFProcessExecType;
import com.brabetor.metamodel.workflow.WFProcessTemplateType;
import com.brabetor.metamodel.workflow.WFProcessType;
import com.brabetor.resources.IconsResource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.tree.TreePath;

public class ProcessTreePanelBuilder {

    private final MoAccess moAccess;
    private final MoSet moSet;
    private final MoSelectionHandler selectionHandler;
    private final MoDescriptionHandler descriptionHandler;
    private final boolean rightReadOnly;
    /**
     * This is the synthetic hierarchy root, set in getProcessTreePanel. createAssociations reads
     * it, so it must be assigned before that call.
     */
    private ManagedObject rootMo;

    private ProcessTreePanelBuilder(
        final MoAccess moAccess,
        final MoSet moSet,
        final MoSelectionHandler selectionHandler,
        final MoDescriptionHandler moDescriptionHandler,
        final boolean rightReadOnly) {
        this.moAccess = moAccess;
        this.moSet = moSet;
        this.selectionHandler = selectionHandler;
        this.descriptionHandler = moDescriptionHandler;
        this.rightReadOnly = rightReadOnly;
    }

    public static JMoTreePanel create(
        final MoAccess moAccess,
        final MoSet moSet,
        final MoSelectionHandler selectionHandler,
        final MoDescriptionHandler moDescriptionHandler,
        final boolean rightReadOnly,
        final ManagedObject processMo) {
        final ProcessTreePanelBuilder processTreePanelBuilder = new ProcessTreePanelBuilder(
            moAccess, moSet, selectionHandler, moDescriptionHandler, rightReadOnly);
        return processTreePanelBuilder.getProcessTreePanel(processMo);
    }

    private JMoTreePanel getProcessTreePanel(ManagedObject processMo) {
        // The root is labelled with the description of the process template type and gets id 1.
        rootMo = HierarchyRootType.createRoot(
            descriptionHandler.getName(WFProcessTemplateType.INSTANCE), 1);
        // The MoSet's HierarchyRootType content is reset to this single root before the
        // associations built below refer to it.
        moSet.reset(
            new ObjectType[]{
                HierarchyRootType.INSTANCE
            },
            Collections.singletonList(rootMo));
        createAssociations();
        final HierarchyManagerBuilder.Sorter sorter = DefaultSorter.init(moSet, descriptionHandler);
        // The levels are: root to template type through the association type, template type to
        // template through TEMPLATE_TYPE_ID, and template to process through TEMPLATE_ID. One
        // sorter instance is shared by all four levels.
        final HierarchyManager hierarchyManager =
            HierarchyManagerBuilder.init(moSet)
                .declareHierarchyAssocType(HierarchyRootType.ID, TProcessTemplateTypeType.ID)
                .declare(TProcessTemplateTypeType.ID, WFProcessTemplateType.TEMPLATE_TYPE_ID)
                .declare(WFProcessTemplateType.ID, WFProcessType.TEMPLATE_ID)
                .registerSorter(HierarchyRootType.INSTANCE, sorter)
                .registerSorter(TProcessTemplateTypeType.INSTANCE, sorter)
                .registerSorter(WFProcessTemplateType.INSTANCE, sorter)
                .registerSorter(WFProcessType.INSTANCE, sorter)
                .get(rootMo);
        final ProcessRenderer processRenderer = new ProcessRenderer(moSet);
        final DefaultMoTreeModel defaultMoTreeModel =
            new DefaultMoTreeModel(hierarchyManager);
        // One renderer instance, built on the same MoSet, serves all five object types listed
        // below.
        final JMoTreePanel treePanel = JMoTreeBuilder.init(defaultMoTreeModel, moSet,
                selectionHandler, descriptionHandler, rightReadOnly)
            .useObjectTypeRenderer(HierarchyRootType.INSTANCE, processRenderer)
            .useObjectTypeRenderer(WFProcessTemplateType.INSTANCE, processRenderer)
            .useObjectTypeRenderer(WFProcessType.INSTANCE, processRenderer)
            .useObjectTypeRenderer(WFProcessExecType.INSTANCE, processRenderer)
            .useObjectTypeRenderer(TProcessTemplateTypeType.INSTANCE, processRenderer)
            .getTreePanel();
        treePanel.setName("treePanel");
        treePanel.getTree().setRootVisible(true);

        // The action is reachable both from the tree's popup menu and from the panel under the key
        // "openProcess". It starts disabled until a template or a process is selected.
        final JMoPopupMenu popupMenu = treePanel.getTree().getPopupMenu();
        final OpenProcessAction action = new OpenProcessAction();
        popupMenu.addAction(action);
        treePanel.addAction(action, "openProcess");
        treePanel.addSeparator();
        action.setEnabled(false);
        // The whole model is refreshed after the hierarchy and actions are set up, before the path
        // lookup below.
        defaultMoTreeModel.allTreeChanged();
        // With no processMo, or when its key has no path in the tree (getSwingPath returns null),
        // the tree is left without a selection.
        if (processMo != null) {
            final Key key = processMo.getKey();
            final TreePath selectedPath = treePanel.getTree().getModel().getSwingPath(key);
            if (selectedPath != null) {
                treePanel.getTree().setSelectionPath(selectedPath);
                treePanel.getTree().ensureVisible(key);
            }
        }
        return treePanel;
    }

    /**
     * Links each template type whose ID is not -1 to the root, collecting one association per
     * type. The MoSet's association content is then reset to exactly that list, so an empty result
     * gives the root no template-type children.
     */
    private void createAssociations() {
        final List<ManagedObject> mosToAdd = new ArrayList<>();
        final List<ManagedObject> rootTemplateTypeMos =
            moSet.getAll(TProcessTemplateTypeType.INSTANCE, mo -> {
                final Integer templateTypeId = mo.get(TProcessTemplateTypeType.ID);
                return !Integer.valueOf(-1).equals(templateTypeId);
            });
        for (ManagedObject rootTemplateTypeMo : rootTemplateTypeMos) {
            final Integer templateTypeId = rootTemplateTypeMo.get(TProcessTemplateTypeType.ID);
            mosToAdd.add(HierarchyAssocType.createAssociation(templateTypeId, rootMo));
        }
        moSet.reset(
            new ObjectType[]{
                HierarchyAssocType.ASSOCIATION_TYPE
            },
            mosToAdd);
    }

    /**
     * Opens the main frame for the last selected template or process. Its enabled state follows
     * listeners on the shared selection handler, and it is also gated by the WORKFLOW_PROCESS_RUN
     * right through changeAccess.
     */
    private class OpenProcessAction extends MoOpenFrameAction {

        /**
         * Holds either a WFProcessTemplateType or a WFProcessType object, or null after a template
         * type is selected.
         */
        private ManagedObject workflowMo;

        private OpenProcessAction() {
            putValue(NAME, ATRResource.getString("workflow.main.process"));
            putValue(SMALL_ICON, IconsResource.getImageIcon("workflowProcess"));
            changeAccess(AccessFactory.init(
                moAccess, moAccess.getLocale()).accessible(TechUnitRightType.WORKFLOW_PROCESS_RUN));
            // Selecting a template type disables the action and clears the target, so a template
            // selected earlier is not opened from a type node.
            selectionHandler.addListener(TProcessTemplateTypeType.INSTANCE,
                (MoSingleSelectionListener) mo -> {
                    setEnabled(false);
                    moSelected(null);
                });
            selectionHandler.addListener(WFProcessTemplateType.INSTANCE,
                (MoSingleSelectionListener) mo -> {
                    setEnabled(true);
                    moSelected(mo);
                });
            selectionHandler.addListener(WFProcessType.INSTANCE,
                (MoSingleSelectionListener) mo -> {
                    setEnabled(true);
                    moSelected(mo);
                });
        }

        @Override
        public void actionPerformed() {
            // Nothing is opened while no template or process is stored.
            if (workflowMo == null) {
                return;
            }
            // The frame object is derived from whichever template or process is stored, so the
            // same action opens either kind.
            final ManagedObject frameMo = ProcessMainFrameType.frameMo(workflowMo);
            FrameManager.open(frameMo);
        }

        /**
         * Only stores the target; the listeners that call this method also set the enabled state.
         */
        public void moSelected(final ManagedObject templateMo) {
            workflowMo = templateMo;
        }
    }
}
