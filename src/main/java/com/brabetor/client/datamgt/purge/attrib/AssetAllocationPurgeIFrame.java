/*
 * Internal frame for the asset allocation purge screen. The frame framework can build it through
 * the no-argument constructor and prefill it through initialiseSelection; both purge and
 * initialiseSelection delegate to the panel that getPurgePanel creates and keeps.
 */
package com.brabetor.client.datamgt.purge.attrib;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.datamgt.purge.AbstractPurgeIFrame;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameInit;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;

import java.awt.Dimension;
import java.util.Date;

import javax.swing.JPanel;

public class AssetAllocationPurgeIFrame extends AbstractPurgeIFrame {

    private AssetAllocationPurgePanel assetAllocationPurgePanel;

    public AssetAllocationPurgeIFrame(ManagedObject unitRightMo, ManagedObject screenCodeMo) {
        super(unitRightMo, new Dimension(400, 200), screenCodeMo, ATRResource.getString("asset.allocation.confirm.dialog-title"), AssetAllocationPurgeIFrame.class.getName());
    }

    @FrameBuilder
    public AssetAllocationPurgeIFrame() {
        // Fixes the unit right and screen code, so the framework needs no arguments to build this
        // frame.
        this(TechUnitRightType.PURGE_ASSET_ALLOCATION_RESULT, ScreenCodesType.ASSET_ALLOCATION_PURGE);
    }

    @FrameInit
    public void initialiseSelection(@FrameParameter("beginDate") Date beginDate, @FrameParameter("endDate") Date endDate, @FrameParameter("portfId") Integer portfId, @FrameParameter("configId") Integer configId) {
        // Forwards both dates, the portfolio id and the config id; a null begin date keeps the
        // panel's current begin date.
        this.assetAllocationPurgePanel.initialiseSelection(beginDate, endDate, portfId, configId);
    }

    @Override
    protected void purge() {
        // Relies on getPurgePanel having already created the panel.
        assetAllocationPurgePanel.purge();
    }

    @Override
    protected JPanel getPurgePanel() {
        assetAllocationPurgePanel = new AssetAllocationPurgePanel(this.moAccess);
        return assetAllocationPurgePanel;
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
