/*
 * Internal frame for the FIA purge screen. The framework builds it with a fixed right and screen
 * code, initialiseSelection prefills the calculation date and portfolio, and purge delegates to
 * the panel created in getPurgePanel.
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

public class FIAPurgeFrame extends AbstractPurgeIFrame {

    private FIAPurgePanel panel;

    public FIAPurgeFrame(ManagedObject unitRightMo, ManagedObject codeMo) {
        super(unitRightMo, new Dimension(400, 200), codeMo, ATRResource.getString("fia.purge.title"), FIAPurgeFrame.class.getName());
    }

    @FrameBuilder
    public FIAPurgeFrame() {
        // Fixes the FIA purge right and screen code for framework construction.
        this(TechUnitRightType.PURGE_FIA_RESULTS, ScreenCodesType.FIA_PURGE);
    }

    @FrameInit
    public void initialiseSelection(@FrameParameter("date") Date calculDate, @FrameParameter("portfId") Integer portfId) {
        // Passes a null config id so the config selection is left as it is, and uses the overload
        // without a begin date so only the end date changes.
        this.panel.initialiseSelection(calculDate, portfId, null);
    }

    @Override
    protected void purge() {
        // Relies on getPurgePanel having already stored the panel.
        panel.purge();
    }

    @Override
    protected JPanel getPurgePanel() {
        panel = new FIAPurgePanel(this.moAccess);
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
