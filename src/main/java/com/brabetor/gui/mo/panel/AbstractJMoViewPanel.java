/*
 * Base for read-only panels: it always reports no modification and commit always returns false,
 * and subclasses cannot change this.
 */
package com.brabetor.gui.mo.panel;

public abstract class AbstractJMoViewPanel extends AbstractJMoPanel {

    protected AbstractJMoViewPanel() {
        super();
    }

    @Override
    public final boolean isModified() {
        return false;
    }

    @Override
    public final boolean commit() {
        return false;
    }
}
