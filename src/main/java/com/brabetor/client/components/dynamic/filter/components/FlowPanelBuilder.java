/*
 * Fluent helper that lays components out in one row. It fixes text fields and date or month
 * pickers at 120x20, and leaves other components at their own sizes.
 */
package com.brabetor.client.components.dynamic.filter.components;

import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.calendar.GUIMonthComboBox;

import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class FlowPanelBuilder {

    private final JPanel panel;

    static FlowPanelBuilder init(){
        return new FlowPanelBuilder();
    }

    private FlowPanelBuilder(){
        panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        // This replaces the FlowLayout given above, so the row is a horizontal BoxLayout; the
        // FlowLayout alignment and zero gaps have no effect.
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
    }

    public FlowPanelBuilder add(JComponent component) {
        panel.add(component);
        if (component instanceof JTextField || component instanceof GUIDateComboBox || component instanceof GUIMonthComboBox) {
            // BoxLayout respects minimum and maximum sizes, so setting all three keeps these
            // inputs at exactly 120x20.
            component.setPreferredSize(new Dimension(120, 20));
            component.setMinimumSize(new Dimension(120, 20));
            component.setMaximumSize(new Dimension(120, 20));
        }
        return this;
    }

    public JPanel getPanel() {
        return panel;
    }

}
