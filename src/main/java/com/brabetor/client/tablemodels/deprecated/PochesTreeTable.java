/*
 * Tree table that shades rows by tree depth and can limit which rows show their values. The
 * constructor installs one text renderer for the common value types, a matching tree-cell renderer
 * and a sortable header. It also adds listeners on the embedded tree that record a tracked row in
 * selectedRowOnClick on expansion, collapse or mouse press. prepareRenderer colors each unselected
 * cell by the parity of its path length. When selectionDisplay is on, it also blanks the text of
 * rows that are neither the tracked row nor its direct children.
 */
package com.brabetor.client.tablemodels.deprecated;

import com.brabetor.gui.table.SortTableHeader;
import com.brabetor.gui.treetable.JTreeTable;
import com.brabetor.gui.treetable.TreeTableModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

public class PochesTreeTable extends JTreeTable
{

    public static final Color COLOR1 = Color.white;
    /**
     * Used for rows whose path length is odd, such as the root (length 1) and the root's
     * grandchildren (length 3); COLOR1 is used for even lengths.
     */
    public static final Color COLOR2 = new Color(246, 237, 194);
    /**
     * When true, prepareRenderer hides values outside the tracked row and its direct children.
     */
    private boolean selectionDisplay = false;
    /**
     * Tree row of the tracked node; it starts at 0, the first row, and a negative value turns the
     * blanking off.
     */
    private int selectedRowOnClick = 0;

    public PochesTreeTable(TreeTableModel model, boolean selectionDisplay)
    {
        this(model);
        this.selectionDisplay = selectionDisplay;
    }

    public PochesTreeTable(TreeTableModel model)
    {
        super(model);

        // One renderer instance serves all four types, so they share its formats.
        AttxTableCellRenderer renderer = new AttxTableCellRenderer();
        this.setDefaultRenderer(String.class, renderer);
        this.setDefaultRenderer(Integer.class, renderer);
        this.setDefaultRenderer(Double.class, renderer);
        this.setDefaultRenderer(Date.class, renderer);

        this.setShowGrid(true);
        // A one-pixel horizontal gap with horizontal lines off leaves only vertical grid lines.
        this.setIntercellSpacing(new Dimension(1, 0));
        this.setShowHorizontalLines(false);

        // Renderer pour les couleurs de fond
        this.tree.setCellRenderer(new PochesTreeCellRenderer());

        this.setTableHeader(new SortTableHeader(this.getColumnModel()));

        tree.addTreeSelectionListener(new TreeSelectionListener()
        {
            public void valueChanged(TreeSelectionEvent e)
            {
                // Repaints so the tree cell renderer recomputes the selection background.
                tree.repaint();
            }
        });

        tree.addTreeExpansionListener(new TreeExpansionListener()
        {
            public void treeExpanded(TreeExpansionEvent event)
            {
                // Expanding a node selects it and makes it the tracked row, so its children keep
                // visible values.
                PochesTreeTable.this.tree.setSelectionPath(event.getPath());

                selectedRowOnClick = tree.getRowForPath(event.getPath());
            }

            public void treeCollapsed(TreeExpansionEvent event)
            {
                // Collapsing moves both the selection and the tracking to the parent.
                PochesTreeTable.this.tree.setSelectionPath(event.getPath().getParentPath());

                selectedRowOnClick = tree.getRowForPath(event.getPath().getParentPath());
            }

        });

        tree.addMouseListener(new MouseAdapter()
        {
            public void mousePressed(MouseEvent e)
            {
                int selRow = tree.getRowForLocation(e.getX(), e.getY());
                if (selRow != -1)
                {
                    TreePath path = tree.getPathForRow(selRow);

                    // Climbs from a collapsed node, which includes a leaf, to the nearest expanded
                    // ancestor and stops at the first row; for example, clicking a leaf at row 5
                    // under an expanded node at row 3 tracks row 3.
                    while (tree.isCollapsed(path) && tree.getRowForPath(path) > 0)
                        path = path.getParentPath();

                    selectedRowOnClick = tree.getRowForPath(path);
                }

                // Revalidates and repaints the table so prepareRenderer applies the new tracked
                // row.
                revalidate();
                repaint();
            }
        });
    }

    public void expandRow(int i)
    {
        tree.expandRow(i);
    }

    public DefaultMutableTreeNode getSelectedNode()
    {
        // Only the first selected path is used.
        TreePath path = tree.getSelectionPath();

        if (path != null)
        {
            // renvoyer le noeud sélectionné
            return (DefaultMutableTreeNode) path.getLastPathComponent();
        }
        else return null;
    }

    public void setSelectedNode(DefaultMutableTreeNode node)
    {
        if (node != null)
        {
            // Builds the path from the root down to the node through getPath.
            TreePath path = new TreePath(node.getPath());

            tree.setSelectionPath(path);
        }
    }

    public Component prepareRenderer(TableCellRenderer renderer, int row, int column)
    {
        // Starts from the component the parent prepared, so the renderer's own background and
        // opacity are overridden below.
        JComponent c = (JComponent) super.prepareRenderer(renderer, row, column);

        TreePath path = tree.getPathForRow(row);

        // Selected cells keep the selection background the renderer set.
        if (!isCellSelected(row, column))
        {
            if ((path != null) && path.getPathCount() % 2 == 0)
            {
                c.setBackground(COLOR1);
            }
            else
            {
                c.setBackground(COLOR2);
            }
        }

        // Blanks the label text of every row other than the tracked row and the rows whose parent
        // is the tracked row; for example, with row 3 tracked, row 3 and its children keep their
        // values while all other rows show empty cells.
        if (selectionDisplay &&
            ((selectedRowOnClick >= 0) && (selectedRowOnClick != row) && (selectedRowOnClick != tree.getRowForPath(
                    path.getParentPath()))))
        {
            if (c instanceof JLabel)
            {
                ((JLabel) c).setText("");
            }
        }

        // Forces opacity so the depth color is painted even where the renderer chose transparency.
        c.setOpaque(true);

        c.setFont(getFont());

        return c;
    }

    /**
     * Gives the tree column the same depth-based shading as the other cells.
     */
    class PochesTreeCellRenderer extends DefaultTreeCellRenderer
    {
        public PochesTreeCellRenderer()
        {
            super();
        }

        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus)
        {
            JLabel c = (JLabel) super.getTreeCellRendererComponent(tree,
            value,
            selected,
            expanded,
            leaf,
            row,
            hasFocus);

            TreePath path = tree.getPathForRow(row);

            c.setOpaque(true);

            // Selected nodes take the look-and-feel tree selection color; the others use the same
            // path-length parity as prepareRenderer.
            if (selected)
            {
                c.setBackground(UIManager.getColor("Tree.backgroundSelectionColor"));
            }
            else if ((path != null) && path.getPathCount() % 2 == 0)
            {
                c.setBackground(COLOR1);
            }
            else
            {
                c.setBackground(COLOR2);
            }

            return c;
        }

    }
}
