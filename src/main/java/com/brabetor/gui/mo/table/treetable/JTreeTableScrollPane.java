/*
 * Puts the right-hand tree table in a scroll pane and also keeps references to a left table and a
 * hidden full table. Expand-all and the default toolbar use the left table when it exists and the
 * right table otherwise. expandAtLevel and expandAndSelectNode always go to the right table, and
 * updateUI refreshes both visible tables before the pane itself.
 */
package com.brabetor.gui.mo.table.treetable;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.jtree.actions.CollapseAllMoAction;
import com.brabetor.gui.mo.jtree.actions.ExpandAllMoAction;

import javax.swing.JScrollPane;
import javax.swing.JToolBar;

public class JTreeTableScrollPane extends JScrollPane {
    private final JMoTreeTable rightTable;
    private final JMoTreeTable leftTable;
    private final JMoTreeTable hiddenFullTable;

    public JTreeTableScrollPane(JMoTreeTable treeTable, JMoTreeTable leftTable, JMoTreeTable hiddenFullTable) {
        super(treeTable);
        this.rightTable = treeTable;
        this.leftTable = leftTable;
        this.hiddenFullTable = hiddenFullTable;
    }

    public JMoTreeTable getRightTable() {
        return rightTable;
    }

    public JMoTreeTable getLeftTable() {
        return leftTable;
    }

    public JMoTreeTable getHiddenFullTable() {
        return hiddenFullTable;
    }


    public void expandAll() {
        JMoTreeTable table = this.getAvailableTreeTable();
        if (table == null) {
            return;
        }

        // getRowCount is checked again on every pass, and expanding a row adds its children
        // directly below it. The loop therefore reaches every newly revealed row too and opens the
        // whole tree.
        for (int i = 0; i < table.getRowCount(); i++) {
            table.getTree().expandRow(i);
        }
    }

    public void expandAtLevel(int level) {
        rightTable.expandAtLevel(level);
    }

    /**
     * With no table available, the toolbar comes back empty; otherwise its buttons are named
     * "collapseAll" and "expandAll" so they can be found by name.
     */
    public JToolBar getDefaultTreeToolBar() {
        JToolBar retVal = new JToolBar();
        JMoTreeTable table = this.getAvailableTreeTable();
        if (table == null) {
            return retVal;
        }

        retVal.add(new CollapseAllMoAction(table.getTree())).setName("collapseAll");
        retVal.add(new ExpandAllMoAction(table.getTree())).setName("expandAll");
        return retVal;

    }

    public JToolBar getDefaultTreeToolBar(boolean enable) {
        JToolBar retVal = new JToolBar();
        JMoTreeTable table = this.getAvailableTreeTable();

        if (table == null) {
            return retVal;
        }

        CollapseAllMoAction collapseAll = new CollapseAllMoAction(table.getTree());
        collapseAll.setEnabled(enable);

        retVal.add(collapseAll).setName("collapseAll");

        ExpandAllMoAction expandAll = new ExpandAllMoAction(table.getTree());

        expandAll.setEnabled(enable);
        retVal.add(expandAll).setName("expandAll");
        return retVal;

    }

    private JMoTreeTable getAvailableTreeTable() {
        if (leftTable != null) {
            return leftTable;
        } else if (rightTable != null) {
            return rightTable;
        } else {
            return null;
        }
    }


    @Override
    public void updateUI() {
        if (leftTable != null) {
            leftTable.updateUI();
        }
        if (rightTable != null) {
            rightTable.updateUI();
        }
        // Both tables are refreshed before the pane's own updateUI.
        super.updateUI();
    }

    public void expandAndSelectNode(ManagedObject mo) {
        // Passes the object's key to select on the right table, so mo must not be null.
        this.rightTable.select(mo.getKey());
    }
}
