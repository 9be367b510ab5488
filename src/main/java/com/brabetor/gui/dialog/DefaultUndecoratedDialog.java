/*
 * Concrete context popup that shows the given component over the frame owning parent.
 */
package com.brabetor.gui.dialog;

import java.awt.Component;

public class DefaultUndecoratedDialog extends AbstractUndecoratedContextDialog {

    public DefaultUndecoratedDialog(Component component, Component parent) {
        super(parent);
        setComponent(component);
    }
}
