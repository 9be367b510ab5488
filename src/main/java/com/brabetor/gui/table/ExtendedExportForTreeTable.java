/*
 * Supplies extra export columns for a tree table: a depth column, followed by one column per tree
 * level. Each level column holds the stringified Mo of one ancestor, from the root down to the
 * exported node. For example, with a model depth of 3 and a node whose path is R then C, the
 * headers are DEPTH, LEVEL1, LEVEL2, LEVEL3 and the values are "2", R's text, C's text and "".
 */
package com.brabetor.gui.table;

import com.brabetor.client.table.ExcelSupport;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.gui.GUIResource;
import com.brabetor.gui.mo.jtree.DefaultMoTreeModel;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.TreePath;

public class ExtendedExportForTreeTable implements ExcelSupport.ExtendedExport {
    private static final String LEVEL = GUIResource.getGuiString("tree.export.level");
    private static final String DEPTH = GUIResource.getGuiString("tree.export.depth");

    private final MoStringifier moStringifier;
    private final MoSet moSet;
    private final DefaultMoTreeModel treeModel;

    public ExtendedExportForTreeTable(MoStringifier moStringifier, MoSet moSet, DefaultMoTreeModel treeModel) {
        this.moStringifier = moStringifier;
        this.moSet = moSet;
        this.treeModel = treeModel;
    }

    public List<String> getExtraHeaders() {
        List<String> headers = new ArrayList<String>();
        headers.add(DEPTH);
        for (int i = 0; i < treeModel.getDepth(); i++) {
            // Each header is the LEVEL string with a number from 1 to the depth joined directly
            // onto it.
            headers.add(LEVEL + (i + 1));
        }
        return headers;
    }

    /**
     * The row-index variant returns null, so only tree paths produce level values.
     */
    public List<String> getExtraValues(int row) {
        return null;
    }

    public List<String> getExtraValues(TreePath treePath) {
        final HierarchyManager.TreePath path = treeModel.getPath(treePath);
        final HierarchyManager.Node node = path.getLastPathComponent();
        List<String> values = getValues(node);
        List<String> tmp = new ArrayList<String>();
        // The first value is the count of nodes from the root to this node, so the root itself
        // counts as 1.
        tmp.add("" + values.size());
        for (int i = 0; i < treeModel.getDepth(); i++) {
            // Shallower nodes are padded with empty strings. Ancestors beyond the model depth are
            // left out, so every row has depth + 1 values.
            if (values.size() > i) {
                tmp.add(values.get(i));
            } else {
                tmp.add("");
            }
        }
        return tmp;
    }

    private List<String> getValues(HierarchyManager.Node node) {
        final List<String> values = new ArrayList<String>();
        // Walks parent links until null and inserts each value at the front, so the list runs from
        // the root to the node.
        for (; node != null; node = node.getParent()) {
            values.add(0, moStringifier.toString(node.getMo(), moSet));
        }
        return values;
    }
}
