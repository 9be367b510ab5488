/*
 * Swing action that toggles the workflow tree between production-date-first and
 * starting-date-first ordering through a shared ProcessExecSorter. Each trigger saves the tree
 * state, flips the sorter, resets the hierarchy manager, revalidates the panel and restores the
 * state. It then rewrites the tooltip texts to name the order now in effect.
 */
package com.brabetor.attrib.client.panels.workflow.utils;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.gui.mo.jtree.JMoTreePanel;
import com.brabetor.gui.mo.jtree.JMoTreeState;
import com.brabetor.resources.IconsResource;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;

public class SwitchAction extends AbstractAction {

    private final JMoTreePanel treePanel;
    private final HierarchyManager hierarchyManager;
    private final ProcessExecSorter childSorter;


    public SwitchAction(JMoTreePanel treePanel, HierarchyManager hierarchyManager, ProcessExecSorter childSorter) {
        super();
        this.treePanel = treePanel;
        this.hierarchyManager = hierarchyManager;
        this.childSorter = childSorter;

        putValue(Action.NAME, ATRResource.getString("workflow.orderBy"));
        // The production wording matches the sorter's initial flag, and actionPerformed keeps the
        // two in step afterwards.
        putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("workflow.orderBy.production"));
        putValue(Action.LONG_DESCRIPTION, ATRResource.getString("workflow.orderBy.production"));
        putValue(Action.SMALL_ICON, getIcon());
    }


    @Override
    public void actionPerformed(ActionEvent e) {
        // The state is captured before the reset so the rebuilt tree can be brought back to it.
        JMoTreeState jMoTreeState = treePanel.getTree().getCurrentState();
        childSorter.changeSort();
        hierarchyManager.reset();
        treePanel.revalidate();
        jMoTreeState.restore();

        // Read after the toggle, so the texts describe the new order.
        if (childSorter.byProductionDate()) {
            putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("workflow.orderBy.production"));
            putValue(Action.LONG_DESCRIPTION, ATRResource.getString("workflow.orderBy.production"));
        } else {
            putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("workflow.orderBy.starting"));
            putValue(Action.LONG_DESCRIPTION, ATRResource.getString("workflow.orderBy.starting"));
        }
    }


    private ImageIcon getIcon() {
        return IconsResource.getImageIcon("tree.mode");
    }
}
