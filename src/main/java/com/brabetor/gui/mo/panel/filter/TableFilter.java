/*
 * Managed-object filter bound to a Swing component that callers can clear and refresh.
 */
package com.brabetor.gui.mo.panel.filter;

import com.brabetor.core.mo.utils.MoFilter;

import javax.swing.JComponent;

interface TableFilter<T extends JComponent> extends MoFilter {

    void clear();

    void refresh();

    T getComponent();
}
