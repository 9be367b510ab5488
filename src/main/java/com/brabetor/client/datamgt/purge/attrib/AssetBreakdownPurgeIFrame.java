/*
 * Frame that creates its own purge panel in getPurgePanel and forwards purge to it; it reports no
 * changes and commits nothing.
 */
package com.brabetor.client.datamgt.purge.attrib;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.datamgt.purge.AbstractPurgeIFrame;
import com.brabetor.core.mo.ManagedObject;

import java.awt.Dimension;

import javax.swing.JPanel;

public class AssetBreakdownPurgeIFrame extends AbstractPurgeIFrame {
    private AssetBreakdownPurgePanel panel;

    public AssetBreakdownPurgeIFrame(ManagedObject unitRightMo, ManagedObject codeMo) {
        super(unitRightMo, new Dimension(400, 200), codeMo, ATRResource.getString("asset.breakdown.confirm.dialog-title"), AssetBreakdownPurgeIFrame.class.getName());
    }

    @Override
    protected void purge() {
        // Uses the panel stored by getPurgePanel, so that method has to run first.
        panel.purge();
    }

    @Override
    protected JPanel getPurgePanel() {
        panel = new AssetBreakdownPurgePanel(moAccess);
        return panel;
    }

    /**
     * Both return false because the frame holds no edits to save.
     */
    protected boolean isModified() {
        return false;
    }

    protected boolean commit() {
        return false;
    }
}
