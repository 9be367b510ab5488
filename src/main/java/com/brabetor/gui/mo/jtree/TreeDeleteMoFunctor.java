/*
 * Deletes a managed object and removes its node from the hierarchy. The tree selection then moves
 * to the deleted node's former parent, and the parent's parent is expanded so that node is
 * visible.
 */
package com.brabetor.gui.mo.jtree;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.hierarchy.DefaultHierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.utils.DeleteMoFunctor;

import javax.swing.JComponent;
import javax.swing.tree.TreePath;

public class TreeDeleteMoFunctor extends DeleteMoFunctor
{
    private final DefaultHierarchyManager hierarchyManager;
    private final DefaultMoTreeModel defaultMoTreeModel;
    private final JMoTree moTree;
    private final JComponent jComponent;

    public TreeDeleteMoFunctor(MoSet currentTree, DefaultHierarchyManager hierarchyManager,
                               DefaultMoTreeModel defaultMoTreeModel, JMoTree moTree, JComponent jComponent)
    {
        super(currentTree);
        this.hierarchyManager = hierarchyManager;
        this.defaultMoTreeModel = defaultMoTreeModel;
        this.moTree = moTree;
        this.jComponent = jComponent;
    }

    @Override
    public void accept(ManagedObject mo)
    {
        // Captured before the deletion steps, since afterwards the key may no longer be found in
        // the hierarchy; findPath must find the key here.
        HierarchyManager.TreePath parentPath = hierarchyManager.findPath(mo.getKey()).getParentPath();
        TreePath path = defaultMoTreeModel.getSwingPath(parentPath);
        super.accept(mo);
        hierarchyManager.deleteChild(mo.getKey());

        // Without a parent path the selection is left unchanged.
        if (path != null)
        {
            this.moTree.expandPath(path.getParentPath());
            this.moTree.setSelectionPath(path);
        }

        // Revalidates the given component so its layout reflects the removed node.
        jComponent.revalidate();
    }
}
