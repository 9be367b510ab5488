package com.brabetor.client.datamgt.purge.risk;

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

/**
 * Dialog for purging risk results
 *
 */
public class RiskAmperePurgeIFrame extends AbstractPurgeIFrame {

    private RiskPurgePanel panel;

    /**
     * Constructor used only by the FrameManager
     */
    @FrameBuilder
    public RiskAmperePurgeIFrame() {
        this(TechUnitRightType.PURGE_RISK_AMPERE, ScreenCodesType.RISK_AMPERE_PURGE);
    }

    /**
     * Constructor
     *
     * @param unitRightMo {@link TechUnitRightType} object allowing the access right on the menu
     * @param codeMo      {@link ScreenCodesType} for the help
     */
    public RiskAmperePurgeIFrame(final ManagedObject unitRightMo, final ManagedObject codeMo) {
        super(unitRightMo,
                new Dimension(400, 200),
                codeMo,
                ATRResource.getString("purge.risk.ampere.confirm.dialog-title"),
                RiskAmperePurgeIFrame.class.getName());
    }

    /**
     * Method to initialise the panel into the dialog.
     *
     * @param date   {@link Date} to use for the purge
     * @param porfId {@link Integer} to use for the purge
     * @param config {@link Integer} to use for the purge.
     */
    @FrameInit
    public void initialiseSelection(
            @FrameParameter("date") final Date date,
            @FrameParameter("porfId") final Integer porfId,
            @FrameParameter("configId") final Integer config) {
        // The FrameManager passes "configId" as config; all three values go straight to the panel,
        // nulls included.
        panel.initialiseSelection(date, porfId, config);
    }

    @Override
    protected void purge() {
        panel.purge();
    }

    @Override
    protected JPanel getPurgePanel() {
        // All the purge is managed by the panel; 408 is the Ampere risk treatment
        panel = new RiskPurgePanel(moAccess, 408);
        return panel;
    }

    /**
     * Always false; RiskPurgePanel launches the purge, so the frame holds no edits to save.
     */
    protected boolean isModified() {
        // Nothing to be committed here...
        return false;
    }

    protected boolean commit() {
        // Nothing to be committed here...
        return false;
    }
}
