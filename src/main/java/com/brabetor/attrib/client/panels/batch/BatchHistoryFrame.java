/*
 * Internal frame that hosts a BatchHistoryPanel in its centre. It offers only a close action: OK
 * is hidden and Cancel is relabelled with the close text. It never reports changes and never
 * commits.
 */
package com.brabetor.attrib.client.panels.batch;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.utils.JComponentUtils;

import java.awt.BorderLayout;

/**
 * Treatment history management frame
 */

public class BatchHistoryFrame extends ATRInternalFrame {

    public BatchHistoryFrame(final ManagedObject unitRightMo, final ManagedObject codeMo) {
        super(unitRightMo, codeMo);
        setName(BatchHistoryFrame.class.getName());
        setTitle(ATRResource.getString("menu.HistoryBatch"));
        // Cancel takes the close button's text, so it serves as the frame's only exit.
        getBtCancel().setText(getBtClose().getText());

        // Buttons visibility
        getBtOk().setVisible(false);

        // The standalone flag, the data access object and the read-only right all come from the
        // inherited frame state.
        final BatchHistoryPanel batchHistoryPanel = new BatchHistoryPanel(isGipsAlone(), moAccess, isRightReadOnly);
        getContentPane().add(batchHistoryPanel, BorderLayout.CENTER);
        pack();
        // Set after pack, so the maximum dimension sets both the minimum and preferred size.
        setMinimumSize(JComponentUtils.MAX_DIMENSION);
        setPreferredSize(JComponentUtils.MAX_DIMENSION);
    }

    protected boolean isModified() {
        return false;
    }

    protected boolean commit() {
        return false;
    }
}
