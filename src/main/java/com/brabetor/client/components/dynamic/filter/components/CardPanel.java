/*
 * Stacks named child panels vertically and keeps at most one of them visible. Each panel added by
 * name starts hidden, and show hides every registered panel before revealing the requested one.
 */
package com.brabetor.client.components.dynamic.filter.components;

import java.util.HashMap;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

public class CardPanel extends JPanel {

    private final Map<String, JPanel> panels = new HashMap<>();

    public CardPanel() {
        final BoxLayout boxLayout = new BoxLayout(this, BoxLayout.Y_AXIS);
        this.setLayout(boxLayout);
    }

    public void add(JPanel panel, String name) {
        add(panel);
        // Reusing a name replaces the map entry. The earlier panel stays in the layout, hidden,
        // and show can no longer reach it.
        panels.put(name, panel);
        panel.setVisible(false);
    }

    public void show(String name) {
        for (JPanel panel : panels.values()) {
            panel.setVisible(false);
        }
        // The name must have been registered through add; otherwise get returns null and this line
        // throws.
        panels.get(name).setVisible(true);
    }

}
