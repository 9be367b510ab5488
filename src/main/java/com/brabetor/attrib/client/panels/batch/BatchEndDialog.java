/*
 * Non-modal dialog that wraps a BatchEndPanel for one treatment execution, takes its title from
 * that panel, and cannot be resized. Callers get instances through the static create method. The
 * panel receives a CloseFunctor that disposes the dialog, so the panel itself decides when the
 * dialog closes. CloseFunctor.NULL is a do-nothing instance.
 */
package com.brabetor.attrib.client.panels.batch;

import com.brabetor.client.tech.processes.utils.FrameProvider;
import com.brabetor.client.tech.processes.utils.FrameProviderFactory;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JDialog;

public class BatchEndDialog extends JDialog {

    private BatchEndDialog(Frame parent, MoAccess moAccess, ManagedObject treatmentExecMo) {
        // Starts with an empty title, which is replaced once the panel exists.
        super(parent, "", false);
        // The panel gets a new FrameProviderFactory and REVIEW_FOLLOWUP, and its close callback
        // disposes this dialog.
        BatchEndPanel batchEndPanel = new BatchEndPanel(moAccess, treatmentExecMo, new FrameProviderFactory(), FrameProvider.REVIEW_FOLLOWUP, new CloseFunctor() {
            @Override
            public void close() {
                dispose();
            }
        });

        getContentPane().add(batchEndPanel, BorderLayout.CENTER);
        // The title is set after the panel is built, because the text comes from the panel.
        setTitle(batchEndPanel.getTitle());
        pack();
        setResizable(false);
    }
    
    public static BatchEndDialog create(Frame parent, MoAccess moAccess, ManagedObject treatmentExecMo) {
        return new BatchEndDialog(parent, moAccess, treatmentExecMo);
    }

    /**
     * The callback a BatchEndPanel uses to close whatever contains it.
     */
    interface CloseFunctor {
        /**
         * Shared instance whose close does nothing, for use where there is no container to close.
         */
        CloseFunctor NULL = new CloseFunctor() {
            @Override
            public void close() {
            }
        };

        void close();
    }
}
