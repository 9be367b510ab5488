/*
 * Contract for objects that create an internal frame from two managed objects, a context and a
 * listener, and that update a frame opened earlier.
 */
package com.brabetor.gui.menus;

import com.brabetor.core.mo.ManagedObject;

import java.awt.event.ActionListener;

import javax.swing.JInternalFrame;

public interface FrameBuilder {

    JInternalFrame create(ManagedObject unitRight, ManagedObject screenCode, Context context,
                          ActionListener closable) throws Exception;

    Context getContext();

    @SuppressWarnings({"unused", "WeakerAccess", "RedundantSuppression"})
    interface Context {

        // Null-object context whose name is null.
        Context NULL = () -> null;

        String getName();
    }

    void updatePreviouslyOpened(JInternalFrame frame);
}
