/*
 * Internal frame for the equity attribution purge screen. The no-argument constructor marked for
 * the frame framework supplies the purge right and screen code, initialiseSelection copies the
 * framework's date, portfolio and config values into the panel, and purge delegates to the panel
 * built in getPurgePanel.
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

public class EquityPurgeIFrame extends AbstractPurgeIFrame {

    private EquityPurgePanel panel;

    public EquityPurgeIFrame(ManagedObject unitRightMo, ManagedObject screenCodeMo) {
        super(unitRightMo, new Dimension(400, 200), screenCodeMo, ATRResource.getString("purge.equity.attrib.confirm.dialog-title"), EquityPurgeIFrame.class.getName());
    }

    @FrameBuilder
    public EquityPurgeIFrame() {
        // Fixes the equity purge right and screen code for framework construction.
        this(TechUnitRightType.PURGE_EQUITY_RESULTS, ScreenCodesType.EQUITY_PURGE);
    }

    @FrameInit
    public void initialiseSelection(@FrameParameter("date") Date date, @FrameParameter("portfId") Integer portfId, @FrameParameter("configId") Integer configId) {
        // Uses the overload without a begin date, so only the end date and the entity selections
        // are set.
        this.panel.initialiseSelection(date, portfId, configId);
    }

    @Override
    protected void purge() {
        // Relies on getPurgePanel having already stored the panel.
        this.panel.purge();
    }

    @Override
    protected JPanel getPurgePanel() {
        this.panel = new EquityPurgePanel(this.moAccess);
        return this.panel;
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
