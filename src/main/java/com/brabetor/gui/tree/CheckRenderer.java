/*
 * Tree cell renderer that puts a check box before the node label, reading each node as a
 * HierarchyManager.Node and asking that node's MoCheckFunctor whether its object is checked and
 * may be toggled. Each render call rebinds the single shared panel to the node being painted, so
 * the item listener acts on whichever node was rendered last. A tick is written to that checker
 * and the tree is repainted, and the updating flag keeps the renderer's own setSelected calls from
 * counting as ticks.
 */
package com.brabetor.gui.tree;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.MoCheckFunctor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;

/**
 * Renders a tree node whose object can be checked: a check box before the label of the node. When
 * the user ticks the box (as the editor of the cell), the check functor of the node is told.
 */
public class CheckRenderer extends JPanel implements TreeCellRenderer {

    private final JTree tree;
    private final MoCheckFunctor.CustomRenderer customRenderer;
    private final JCheckBox checkBox = new JCheckBox();
    private final JLabel label = new JLabel();
    private boolean readOnly;
    private boolean updating;
    private HierarchyManager.Node node;

    public CheckRenderer(final JTree tree, final MoCheckFunctor.CustomRenderer customRenderer) {
        super(new BorderLayout(2, 0));
        this.tree = tree;
        this.customRenderer = customRenderer;
        setOpaque(false);
        checkBox.setOpaque(false);
        checkBox.setBorder(BorderFactory.createEmptyBorder());
        label.setOpaque(false);
        add(checkBox, BorderLayout.WEST);
        add(label, BorderLayout.CENTER);

        checkBox.addItemListener(e -> {
            if (updating || node == null || node.getMo() == null) {
                return;
            }
            node.getChecker().setChecked(node.getMo(), checkBox.isSelected());
            tree.repaint();
        });
    }

    public void setReadOnly(final boolean readOnly) {
        this.readOnly = readOnly;
    }

    public void setIcon(final Icon icon) {
        label.setIcon(icon);
    }

    @Override
    public void setFont(final Font font) {
        super.setFont(font);
        // label is still null while the JPanel constructor runs, because field initialisers run
        // only after the superclass constructor, which may already set the font and colours.
        if (label != null) {
            label.setFont(font);
        }
    }

    @Override
    public void setForeground(final Color color) {
        super.setForeground(color);
        if (label != null) {
            label.setForeground(color);
        }
    }

    /**
     * Whether the box is ticked.
     */
    public Boolean getValue() {
        return checkBox.isSelected();
    }

    @Override
    public Component getTreeCellRendererComponent(final JTree tree, final Object value, final boolean selected,
                                                  final boolean expanded, final boolean leaf, final int row,
                                                  final boolean hasFocus) {
        node = (HierarchyManager.Node) value;
        final ManagedObject mo = node.getMo();
        final MoCheckFunctor checker = node.getChecker();

        // Raised only around the programmatic setSelected, and cleared in finally so an exception
        // from isChecked cannot leave later ticks ignored.
        updating = true;
        try {
            checkBox.setSelected(mo != null && checker.isChecked(mo));
        } finally {
            updating = false;
        }
        // Disabled when read-only, when the node has no object, or when the checker refuses the
        // object.
        checkBox.setEnabled(!readOnly && mo != null && checker.isEnable(mo));
        // The icon is chosen from the state just set, so ticked and unticked boxes can look
        // different.
        final ImageIcon customIcon = customRenderer.getIcon(checkBox.isSelected());
        checkBox.setIcon(customIcon);

        label.setText(tree.convertValueToText(value, selected, expanded, leaf, row, hasFocus));
        return this;
    }
}
