/*
 * Contract for a filter input: clear resets it, and getComponent supplies the Swing component to
 * place on screen.
 */
package com.brabetor.client.components.dynamic.filter.components;

import javax.swing.JComponent;

public interface FilterComponent {
    void clear();

    JComponent getComponent();

}
