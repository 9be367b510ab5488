package com.brabetor.gui.mo.utils;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoContainer;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * Renderer of a column of check boxes that tell whether the object of the row is in the container.
 * Objects the container does not display get an empty cell; those it does not enable a disabled box.
 */
public class BooleanJMoTableCellRenderer implements TableCellRenderer {

    private final MoContainer container;
    private final JCheckBox checkBox = new JCheckBox();
    private final JLabel emptyLabel = new JLabel();
    private final ColorComponentProvider colorProvider;

    public BooleanJMoTableCellRenderer(final JTable table, final MoContainer container) {
        this.container = container;
        this.colorProvider = ColorComponentProvider.init(table);
        checkBox.setHorizontalAlignment(SwingConstants.CENTER);
        checkBox.setBorderPainted(false);
        emptyLabel.setOpaque(true);
    }

    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected,
                                                   final boolean hasFocus, final int row, final int column) {
        final ManagedObject mo = (ManagedObject) value;
        final Component component;
        if (mo == null || !container.isDisplayed(mo)) {
            component = emptyLabel;
        } else {
            checkBox.setSelected(container.contains(mo));
            checkBox.setEnabled(container.isEnabled(mo));
            component = checkBox;
        }
        component.setBackground(isSelected ? colorProvider.getSelectedBgColor() : colorProvider.getDefaultBgColor());
        component.setForeground(isSelected ? colorProvider.getSelectedFgColor() : colorProvider.getDefaultFgColor());
        return component;
    }
}
