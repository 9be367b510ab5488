package com.brabetor.gui.util;

import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

/**
 * Ancestor listener doing nothing, to override only the events of interest.
 */
public abstract class AncestorAdapter implements AncestorListener {

    @Override
    public void ancestorAdded(final AncestorEvent event) {
    }

    @Override
    public void ancestorRemoved(final AncestorEvent event) {
    }

    @Override
    public void ancestorMoved(final AncestorEvent event) {
    }
}
