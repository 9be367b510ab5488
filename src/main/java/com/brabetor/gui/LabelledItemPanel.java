package com.brabetor.gui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Panel of rows, each made of a label (with an optional icon) and of its item on the right. Rows
 * are added top down; a row without label gives the whole width to its item. The rows stay at the
 * top of the panel.
 */
public class LabelledItemPanel extends JPanel {

    private static final Insets LABEL_INSETS = new Insets(3, 5, 3, 5);
    private static final Insets ITEM_INSETS = new Insets(3, 0, 3, 5);

    private int rowCount;
    private final JPanel filler = new JPanel();

    public LabelledItemPanel() {
        super(new GridBagLayout());
        filler.setOpaque(false);
        addFiller();
    }

    public void addItem(final String label, final JComponent item) {
        addItem(label, null, item);
    }

    /**
     * A null label gives the whole row to the item.
     */
    public void addItem(final String label, final Icon icon, final JComponent item) {
        remove(filler);
        if (label == null) {
            add(item, new GridBagConstraints(0, rowCount, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                    GridBagConstraints.HORIZONTAL, ITEM_INSETS, 0, 0));
        } else {
            final JLabel jLabel = new JLabel(label, icon, JLabel.LEADING);
            jLabel.setLabelFor(item);
            add(jLabel, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                    GridBagConstraints.NONE, LABEL_INSETS, 0, 0));
            add(item, new GridBagConstraints(1, rowCount, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                    GridBagConstraints.HORIZONTAL, ITEM_INSETS, 0, 0));
        }
        rowCount++;
        addFiller();
        revalidate();
    }

    /**
     * An empty row taking the space left, under the last row.
     */
    private void addFiller() {
        add(filler, new GridBagConstraints(0, rowCount, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    }
}
